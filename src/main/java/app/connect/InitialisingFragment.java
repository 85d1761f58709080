/*
 * Fragment shown while the connection screen initialises, with a second panel for expired validity
 * that can replace it. onCreateView inflates the layout and caches both panels and the voucher
 * button, so showValidityExpired and onClick depend on it having run first. showValidityExpired
 * may be called from any thread because it posts the visibility swap to the UI thread. The voucher
 * button opens the validity update screen.
 */
package app.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.x99.core.R;
import com.x99.core.Validity.ValidityUpdationActivity;

public class InitialisingFragment extends Fragment implements View.OnClickListener{

    public RelativeLayout initializingContainer;
    public RelativeLayout validityExpiredContainer;
    public Button voucherApplyButton;

    public InitialisingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_initialising, container, false);
        // These fields are set only here; before the view is created they stay null.
        initializingContainer = (RelativeLayout)rootView.findViewById(R.id.initializing_container);
        validityExpiredContainer = (RelativeLayout)rootView.findViewById(R.id.validity_expired_container);
        voucherApplyButton = (Button)rootView.findViewById(R.id.voucher_apply_button);
        voucherApplyButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void showValidityExpired(){
        // Needs the fragment attached, since getActivity supplies the UI thread that runs the
        // swap.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The initialising panel is removed from layout rather than hidden, so the expired
                // panel takes its space.
                initializingContainer.setVisibility(View.GONE);
                validityExpiredContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Vouchers are applied on the validity screen.
        if (view == voucherApplyButton)
            startActivity(new Intent(getActivity(), ValidityUpdationActivity.class));
    }
}
