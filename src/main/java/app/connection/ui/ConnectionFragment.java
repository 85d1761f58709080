/*
 * Shows the live session screen. It fills in the connected server's name and a matching icon from
 * stored preferences, two animated traffic graphs, a progress circle and a session timer, and
 * exposes updateConnectionStats for pushing speed and volume figures. Both buttons only forward to
 * the host ConnectActivity: cancel stops the attempt, and connect returns to the main view with
 * false. The host is checked in onAttach for FragmentInteractionListener and cast to
 * ConnectActivity on clicks, so it must be both. sessionManager is built in onCreate and read in
 * onCreateView, which relies on the framework calling them in that order.
 */
package app.connection.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.R;

import app.permission.VpnPreferences;

/**
 * Activities that contain this fragment must implement the
 * {@link ConnectionFragment.FragmentInteractionListener} interface.
 */
public class ConnectionFragment extends Fragment implements View.OnClickListener {
    /**
     * Keys for the optional argument bundle read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Preference store for the session; it stays null until onCreate runs.
     */
    public VpnPreferences sessionManager;
    /**
     * Assigned in onCreateView; updateConnectionStats skips any of these that is still null.
     */
    public TextView downloadVolumeText, uploadVolumeText, downloadSpeedText, uploadSpeedText;
    public Button cancelButton, connectButton;
    public Chronometer sessionTimer;
    /**
     * Left empty because the framework re-creates fragments through a no-argument constructor.
     */
    public ConnectionFragment() {
        // Required empty public constructor
    }

    public TextView serverNameText;

    public TextView serverConnectedText;
    public CircleProgress connectionProgress;
    public ImageView connectedServerIcon;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_connection, container, false);
        fragmentView.findViewById(R.id.not_connected_layout);
        fragmentView.findViewById(R.id.connecting_layout);
        fragmentView.findViewById(R.id.connected_layout);
        cancelButton = (Button) fragmentView.findViewById(R.id.cancel_connection);
        connectButton = (Button) fragmentView.findViewById(R.id.bt_connect);
        TextView connectingText = (TextView)fragmentView.findViewById(R.id.connecting_text);

        downloadVolumeText = (TextView)fragmentView.findViewById(R.id.download_volume_text);
        uploadVolumeText = (TextView)fragmentView.findViewById(R.id.upload_volume_text);
        downloadSpeedText = (TextView)fragmentView.findViewById(R.id.download_speed_text);
        uploadSpeedText = (TextView)fragmentView.findViewById(R.id.upload_speed_text);
        sessionTimer = fragmentView.findViewById(R.id.session_time_text);
        serverConnectedText = (TextView)fragmentView.findViewById(R.id.server_connected);
        // The stored server name drives both this label and the icon choice below, where it is
        // lowercased, so it must not be null.
        String serverName = sessionManager.getConnectionWithServer();
        serverConnectedText.setText(serverName);
        connectedServerIcon = (ImageView) fragmentView.findViewById(R.id.connected_serve_icon);

        ImageView uploadImageView, downloadImageView;
        uploadImageView = fragmentView.findViewById(R.id.upload_graph);
        downloadImageView = fragmentView.findViewById(R.id.download_graph);
        Glide.with(this).load(R.drawable.upload_graph).into(uploadImageView);
        Glide.with(this).load(R.drawable.down_graph).into(downloadImageView);


        // Pick the icon matching the operator in the connected server's name
        if(serverName.toLowerCase().contains("eti")){
            // "eti" is tested before "du", so a name containing both gets the first icon. Within
            // either group a name that also contains "wifi" gets the wifi variant, e.g. "Eti WiFi
            // 2" lowercases to "eti wifi 2" and matches both substrings. "du" is a plain substring
            // test, so any word containing it matches.
            connectedServerIcon.setImageDrawable(serverName.toLowerCase().contains("wifi") ? ContextCompat.getDrawable(getActivity(),R.drawable.etisalat_wifi):ContextCompat.getDrawable(getActivity(),R.drawable.etisalat));

        }else if(serverName.toLowerCase().contains("du")){
            connectedServerIcon.setImageDrawable(serverName.toLowerCase().contains("wifi") ? ContextCompat.getDrawable(getActivity(),R.drawable.du_wifi):ContextCompat.getDrawable(getActivity(),R.drawable.du));

        }else {
            // A name matching neither substring falls back to the default flag.
            connectedServerIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.default_flag));
        }
        connectionProgress = fragmentView.findViewById(R.id.connection_progress);
        connectionProgress.setFinishedColor(getResources().getColor(R.color.expiry_view_background));
        connectionProgress.setUnfinishedColor(getResources().getColor(R.color.expiry_view_text));
        connectionProgress.setPrefixText("Connection ");
        connectionProgress.setTextColor(getResources().getColor(R.color.white));
        serverNameText = (TextView) fragmentView.findViewById(R.id.server_name_text);
        // The selected state lets a marquee ellipsize, if the layout sets one, scroll the server
        // name.
        serverNameText.setSelected(true);
        cancelButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);



        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface declares no methods, so this check only makes the host opt in, and it
        // fails at attach time rather than later.
        if (!(context instanceof FragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Built from getActivity(), which is available here because onCreate follows onAttach.
        sessionManager = new VpnPreferences(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marker interface with no methods; its only use here is the instanceof check in onAttach.
     */
    public interface FragmentInteractionListener {

    }
    public void clearInteractionListener()
    {
    }

    /**
     * The work is posted to the UI thread through the host activity, so callers may be on any
     * thread, but the fragment must still be attached. A null argument leaves that text unchanged,
     * e.g. null for both volumes updates only the two speed labels. The timer is started on every
     * call; Chronometer.start on a running timer keeps its base, so repeated calls do not restart
     * the count.
     */
    public void updateConnectionStats(String download_speed, String upload_speed,String download_volume,String upload_volume){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sessionTimer.start();
                if(downloadSpeedText!=null){
                    if(download_speed!=null)
                        downloadSpeedText.setText(download_speed);
                }
                if(uploadSpeedText!=null){
                    if(upload_speed!=null)
                        uploadSpeedText.setText(upload_speed);
                }
                if(downloadVolumeText!=null){
                    if(download_volume!=null)
                        downloadVolumeText.setText(download_volume);
                }
                if(uploadVolumeText!=null){
                    if(upload_volume!=null)
                        uploadVolumeText.setText(upload_volume);
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the fields assigned in onCreateView.
        if (view == cancelButton) {
            ((ConnectActivity)getActivity()).cancelConnectionAttempt();
        }
        else if(view == connectButton){
            ((ConnectActivity)getActivity()).returnToMainView(false);
        }
    }
}
