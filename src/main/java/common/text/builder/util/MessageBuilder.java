package common.text.builder.util;

/**
 * Builds a message by appending to a starting text.
 */
public class MessageBuilder {

    public final StringBuilder text;

    public MessageBuilder(String start) {
        this.text = new StringBuilder(start);
    }

    public static MessageBuilder startWith(String start) {
        return new MessageBuilder(start);
    }

    public MessageBuilder append(char c) {
        text.append(c);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
