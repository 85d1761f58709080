/*
 * Shows the provisioned server list in a RecyclerView and drives a VPN connection to a chosen
 * server. The list comes from a JSON string in the default shared preferences. startConnection
 * tears down any current connection, records the server name and CONNECTING state in
 * VpnPreferences, and runs configureAndStartVpn on an AsyncTask. That task may start a local
 * VpnTunnel, builds an OpenVPN config by protocol number, imports it as a profile and starts
 * LaunchVPN. The bound OpenVPNService is used to stop the VPN. onStatusChanged turns OpenVPN's
 * last state into a progress value for the connect bar. Most state is kept in the fragment's
 * public fields: servers, the two indexes, checkedStates, vpnTunnel and workerTask.
 */
package app.connection.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.logging.AsyncLogger;
import app.ovpn.OvpnConfigBuilder;
import app.permission.ProvisionTask;
import app.permission.VpnPreferences;
import app.provision.ProvisionResponse;
import app.provision.ProvisioningClient;
import app.provision.ServerInfo;
import app.tunnel.VpnTunnel;
import app.vpn.config.TunnelProtocol;

import com.x99.core.NewDashboard.ConnectActivity;
import com.x99.core.R;
import com.x99.core.Tunnel.LaunchVPN;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ServerListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Log tag for the Log calls and for some AsyncLogger calls.
     */
    public String tag = ServerListFragment.class.getSimpleName();
    public TextView noServerText;
    public RecyclerView serverList;
    public RecyclerView.LayoutManager layoutManager;
    public ServerAdapter adapter;
    /**
     * loadServers replaces this field with a new list. The adapter keeps the list it was built
     * with, so a replacement only shows once a new ServerAdapter is made.
     */
    public ArrayList<ServerInfo> servers = new ArrayList<>();
    public LinearLayout progressLayout;
    public ProgressBar connectProgress;
    public Button connectButton;
    /**
     * -1 means no connected row. disconnect resets it and uses it to index servers.
     * onBindViewHolder shows a connect or disconnect icon only on the row at this index.
     */
    public int connectedIndex = -1;
    public TextView connectText;
    /**
     * Kept so the next tunnel start, disconnect or onDestroy can stop the tunnel that is running.
     */
    public VpnTunnel vpnTunnel;           //  local tunnel object
    /**
     * Set and cleared by serviceConnection as the OpenVPNService binding comes and goes.
     */
    public boolean serviceBound;         //  OpenVpn Service
    public OpenVPNService vpnService = null;
    /**
     * At most one worker is kept here. startInBackgroundTask cancels the old one before it starts
     * a new one.
     */
    public AsyncTask<Object, Integer, Integer> workerTask = null;

    /**
     * Percentage from 0 to 100, shown by connectProgress and set by onStatusChanged and
     * scheduleProgressReset.
     */
    public int progress = 0;
    public Random random;

    /**
     * -1 means no row is connecting. If set, disconnect uses it as an index into servers, so it
     * must lie within the current list.
     */
    public int connectingIndex = -1;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Guards setupRecyclerView so its reload runs once. onRefresh and refreshServers clear it to
     * allow another reload.
     */
    public boolean recyclerSetUp = false;
    public VpnPreferences preferences;
    /**
     * While true, each new ServerAdapter resets checkedStates. setupRecyclerView sets it false, so
     * later adapters keep the selection.
     */
    public boolean initChecked = true;

    /**
     * Maps row position to checked flag. Keys are added in order 0..n-1, which findCheckedPosition
     * and onBindViewHolder rely on when they look up by index.
     */
    public Map<Integer, Boolean> checkedStates = new LinkedHashMap<>();
    public boolean selectionMade = false;


    /**
     * Forwards a refresh to the host activity's fetchProvisioning. The cast means the host must be
     * a ConnectActivity.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.i(tag, "onRefresh called from SwipeRefreshLayout");
            ((ConnectActivity)getActivity()).fetchProvisioning();
        }
    };
    /**
     * Picks one server with equal chance. With 3 servers, nextInt(3) gives 0, 1 or 2, and that
     * entry is passed to startConnection.
     */
    public void connectRandomServer()
    {
        if(servers.size() > 0)
        {
            ServerInfo server;
            random = new Random();
            int randomServerIndex = random.nextInt(servers.size());
            server = servers.get(randomServerIndex);
            startConnection(server);
        }
        else
        {
            Toast.makeText(getActivity(), "Server list is empty", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the layout without attaching it; the fragment framework attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_server_list_fragment, container, false);
    }

       /**
        * Binds OpenVPNService early so vpnService is set before stopVpn needs it. BIND_AUTO_CREATE
        * creates the service if it is not running.
        */
       @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getContext(), OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);


        // Wraps the connection state and the connected server name that the adapter and the
        // connect flow read.
        preferences = new VpnPreferences(getActivity());

    }


    /**
     * Looks up every view before loadServers runs, because loadServers touches noServerText,
     * serverList and swipeRefresh.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {

        // Binds the service again with the same serviceConnection object used in onCreate.
        Intent intent = new Intent(getActivity(),OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        noServerText = view.findViewById(R.id.no_server_text);
        // Sets the empty-list hint from whatever servers the fragment already holds, before the
        // stored list is loaded.
        if (servers.size() > 0)
        {
            noServerText.setVisibility(View.GONE);
        }
        else {
            noServerText.setVisibility(View.VISIBLE);
        }

        AsyncLogger.instance.info("ServerList", "On view created");

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        serverList = view.findViewById(R.id.list_view_server_list);

        progressLayout = view.findViewById(R.id.progress_layout);
        connectProgress = view.findViewById(R.id.ProgressBar_connect);
        connectText = view.findViewById(R.id.tv_connect_text);
        connectButton = view.findViewById(R.id.bt_connect);
        // The fragment itself is the swipe listener. Its onRefresh forwards to refreshListener.
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setRefreshing(false);

        connectButton.setOnClickListener(new ConnectButtonListener(this));
        loadServers();
    }

    /**
     * Reads the stored provisioning JSON, parses it into servers and installs a fresh adapter. If
     * nothing is stored, or parsing gives null, the current servers are kept and only the views
     * are rebuilt.
     */
    public void loadServers()
    {
        // runOnUiThread runs at once only when already on the UI thread. From another thread this
        // block is queued, so the list and its views are only touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Context context = getContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The empty default marks "nothing provisioned yet" and skips parsing below.
                String serverConfig =  preferences.getString("serverConfigJson","");

                ProvisionResponse serverDetails = null;

                if(!serverConfig.equalsIgnoreCase(""))
                {
                    serverDetails = ProvisioningClient.parseServerResponse(serverConfig,context);
                    ProvisioningClient.logServerDetails(serverDetails);
                }

                if (serverDetails != null)
                {
                    AsyncLogger.instance.info("ServerList", "ServerConfig not null");
                    // On Wi-Fi the entries are copied into a new list. On other networks the
                    // response's own list object becomes servers.
                    if (ConnectActivity.lastNetworkType == ConnectivityManager.TYPE_WIFI)
                    {
                        ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
                        for (int i = 0; i < serverDetails.servers.size(); i++) {
                            serverList.add(serverDetails.servers.get(i));
                        }
                        servers = serverList;
                    }
                    else {
                        servers = serverDetails.servers;
                    }
                    AsyncLogger.instance.info("ServerList", "Server Detail size ==" + servers.size());
                }

                // The empty-list hint follows the list chosen above, so a failed parse still shows
                // the hint when no servers were held.
                if (servers.size() > 0) {
                    noServerText.setVisibility(View.GONE);
                } else {
                    noServerText.setVisibility(View.VISIBLE);
                }

                // A new adapter is built on every load, so its constructor's checkedStates
                // handling runs each time.
                adapter = new ServerAdapter(getActivity(), servers);
                layoutManager = new LinearLayoutManager(getActivity());
                serverList.setLayoutManager(layoutManager);
                serverList.setItemAnimator(new DefaultItemAnimator());
                serverList.setAdapter(adapter);
                // Stops the spinner that onRefresh or refreshServers turned on.
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * Reloads the list once until recyclerSetUp is cleared again. It also clears initChecked, so
     * adapters made after this keep the existing checkedStates.
     */
    public void setupRecyclerView()
    {
        Log.e("ServerList", "Setting recycle view");
        if (!recyclerSetUp) {
            recyclerSetUp = true;
            initChecked = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (servers.size() > 0) {
                        noServerText.setVisibility(View.GONE);
                    } else {
                        noServerText.setVisibility(View.VISIBLE);
                    }
                    loadServers();
                    // Queued on the list's message queue, so the adapter set by loadServers is
                    // already in place when the notification runs.
                    serverList.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Clearing recyclerSetUp lets the next setupRecyclerView reload. The spinner and the
     * provisioning fetch are posted so they run on the view's thread after the current event.
     */
    @Override
    public void onRefresh()
    {
        recyclerSetUp = false;
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    /**
     * Same as onRefresh, but only while VpnPreferences says NOT_CONNECTED; otherwise the user gets
     * a toast and nothing reloads.
     */
    public void refreshServers()
    {
        if(preferences.getConnectionState() == ConnectActivity.ConnectionState.NOT_CONNECTED)
        {
            recyclerSetUp = false;
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    refreshListener.onRefresh();
                }
            });

        }
        else
        {
            Toast.makeText(getActivity(), "Refresh after vpn disconnection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * disconnect(true) runs first so the old worker, VPN and tunnel are gone before a new attempt
     * begins. The name stored next is what onBindViewHolder compares row names against, ignoring
     * case.
     */
    public void startConnection(ServerInfo server) {

        disconnect(true);

        preferences.setConnectionWithServer(server.name);

        // configureAndStartVpn acts only in this mode, so this is the mode that leads to a launch.
        ProvisionTask.ProvisionMode mode = ProvisionTask.ProvisionMode.SELECTED_SERVER;

        // This is the package-local ServerInfo, not the imported provisioning one, hence the full
        // name. It carries address, port, protocol number, SNI list and certificate to the worker.
        app.connection.ui.ServerInfo serverInfo = new app.connection.ui.ServerInfo(server.address, server.port, server.protocol,server.snis,server.certificate);

        Log.d(tag, "startConnection: ServerDetails:- " + server.address + " port:- " + server.port + " sniList:- " + server.snis + " Protocol:- " + server.protocol);

        startInBackgroundTask(serverInfo,getActivity(), mode);

        // Set again after the task is started. The activity's startConnecting then shows the
        // connecting UI for this server name.
        preferences.setConnectionState(ConnectActivity.ConnectionState.CONNECTING);

        ((ConnectActivity) getActivity()).startConnecting(server.name,0);
    }
    public void configureAndStartVpn(app.connection.ui.ServerInfo serverDetails, final Context context,ProvisionTask.ProvisionMode provisioningMode)
    {

        if (provisioningMode == ProvisionTask.ProvisionMode.SELECTED_SERVER)
        {
            TunnelProtocol tunnelProtocol = TunnelProtocol.PSEUDO_SSL;


            random = new Random();

            // nextInt(19) gives 0..18, so the port is 1196..1214. For example, 4 gives 4 + 1 +
            // 1195 = 1200. The tunnel listens on it and the local-tunnel configs below connect to
            // it.
            int port = random.nextInt(19) + 1 + 1195;

            String remoteServer = serverDetails.address;
            int remotePort = serverDetails.port;
            // Passed to VpnTunnel as an empty string; no lookup fills it here.
            String remoteIp = "";
            // snis must hold at least one entry. This line sits outside the try below, so a
            // failure here leaves configureAndStartVpn and ends the background task.
            String sni = serverDetails.snis.get(0);

            // protocols 5 and 6 connect directly; the others go through a local tunnel
            if (serverDetails.protocol != 5 && serverDetails.protocol != 6)
            {
                AsyncLogger.instance.info(tag, "InLocalTunnel");

                // Only one tunnel is kept, so the old one is stopped before the field is replaced.
                if (vpnTunnel != null)
                {
                    AsyncLogger.instance.info("[TUNNEL] :: Stopping previous tunnel...");
                    vpnTunnel.stop();
                }

                AsyncLogger.instance.info("[TUNNEL] :: About to start tunnel...");
                AsyncLogger.instance.info("[TUNNEL] : " + remoteServer);
                AsyncLogger.instance.info("[TUNNEL] : " + remotePort);
                AsyncLogger.instance.info("[TUNNEL] : " + sni);

                // The tunnel gets the local port chosen above, the real server address and port,
                // and the first SNI entry.
                vpnTunnel = new VpnTunnel("testVpn", port, remoteServer, remotePort, "", remoteIp, sni, context);

                // A tunnel that cannot start is reported and ends the attempt: no VPN is pointed at
                // a local port nobody is listening on.
                try
                {
                    vpnTunnel.start();
                }
                catch (Exception e)
                {
                    // The failure callback casts context to ConnectActivity, so the context passed
                    // in must be that activity.
                    AsyncLogger.instance.debug("HomeActivity", "Exception ===" + Log.getStackTraceString(e));
                    ((ConnectActivity) context).onTunnelFailed();
                    return;
                }

            }

            // disconnect cancels this worker with an interrupt: then its tunnel goes and no VPN is
            // launched.
            if (Thread.currentThread().isInterrupted())
            {
                // A tunnel started just before the cancel is stopped here, so no listener is left
                // behind.
                if (vpnTunnel != null)
                    vpnTunnel.stop();
                return;
            }

            String certificate = serverDetails.certificate;

            AsyncLogger.instance.info("[TUNNEL] :: VPN Configure");

            // Any exception while building, importing or launching is printed and swallowed. Then
            // nothing is launched and no failure callback runs.
            try
            {

                // Protocol 6 is OpenVPN over TCP straight to the server's address and port, with
                // no local tunnel.
                if (serverDetails.protocol == 6)
                {

                    OvpnConfigBuilder mConfigBuilder = new OvpnConfigBuilder();

                    mConfigBuilder.setMode("client");
                    mConfigBuilder.setProto("tcp");
                    mConfigBuilder.setPort(remotePort);
                    mConfigBuilder.setCipher("AES-256-CBC");
                    mConfigBuilder.setComp_lzo(true);
                    mConfigBuilder.setLzo(true);
                    mConfigBuilder.setVerbosity(3);

                    mConfigBuilder.setHost(serverDetails.address);
                    mConfigBuilder.setNetmask("255.255.255.0");

                    mConfigBuilder.setRemoteName(remoteServer);

                    mConfigBuilder.setCipher("AES-128-CBC");

                    mConfigBuilder.setComp_lzo(false);
                    mConfigBuilder.setLzo(false);


                    // build combines the settings with the certificate; the resulting text is what
                    // importProfile parses.
                    String config = mConfigBuilder.build(context, certificate).toString();

                    Log.d(tag, "configureAndStartVpn: " + "InTcp");

                    AsyncLogger.instance.debug("HomeActivity", "ng == " + config);

                    // A blank config falls out of this branch to launchCustomProfile below.
                    if (config != null &&  config.trim().length() > 0 ) {

                        // null means the text could not be parsed or stored. The attempt ends
                        // without launching.
                        VpnProfile vpnProfile = importProfile(config.getBytes(), context);

                        if (vpnProfile == null) {
                            return;
                        }

                        Log.d(tag, "configureAndStartVpn: " + "VpProfile is not null!");

                        // Returning right after the launch keeps launchCustomProfile from starting
                        // a second profile.
                        launchVpn(vpnProfile,context);
                        return;

                    }

                }
                else if (serverDetails.protocol == 5)
                {

                    OvpnConfigBuilder mConfigBuilder = new OvpnConfigBuilder();

                    mConfigBuilder.setMode("client");
                    mConfigBuilder.setProto("udp");
                    mConfigBuilder.setPort(remotePort);
                    mConfigBuilder.setCipher("AES-256-CBC");
                    mConfigBuilder.setComp_lzo(true);
                    mConfigBuilder.setLzo(true);
                    mConfigBuilder.setVerbosity(3);
                    mConfigBuilder.setNetmask("255.255.255.0");
                    mConfigBuilder.setHost(serverDetails.address);

                    mConfigBuilder.setRemoteName(remoteServer);

                    mConfigBuilder.setCipher("AES-128-CBC");

                    mConfigBuilder.setComp_lzo(false);
                    mConfigBuilder.setLzo(false);


                    String config = mConfigBuilder.build(context, certificate).toString();

                    AsyncLogger.instance.debug("HomeActivity", "ng ==" + config);

                    if (config != null && config.trim().length() > 0 ) {

                        VpnProfile vpnProfile = importProfile(config.getBytes(), context);

                        if (vpnProfile == null) {
                            return;
                        }

                        Log.d(tag, "configureAndStartVpn: " + "VpProfile is not null!");

                        launchVpn(vpnProfile,context);
                        return;

                    }

                }
                else if (serverDetails.protocol != 1 && serverDetails.protocol != 2 || serverDetails.certificate == null)
                {

                    OvpnConfigBuilder mConfigBuilder = new OvpnConfigBuilder();

                    mConfigBuilder.setMode("client");
                    mConfigBuilder.setProto("tcp");
                    mConfigBuilder.setPort(1195);
                    mConfigBuilder.setCipher("AES-256-CBC");
                    mConfigBuilder.setNetmask("255.255.255.255");
                    mConfigBuilder.setComp_lzo(true);
                    mConfigBuilder.setLzo(true);
                    mConfigBuilder.setVerbosity(3);

                    mConfigBuilder.setHost("127.0.0.1");

                    // The later setPort passes the tunnel's local port, after the fixed 1195
                    // passed earlier.
                    mConfigBuilder.setPort(port);

                    mConfigBuilder.setRemoteName(remoteServer);

                    mConfigBuilder.setCipher("AES-128-CBC");

                    mConfigBuilder.setComp_lzo(false);
                    mConfigBuilder.setLzo(false);


                    String config = mConfigBuilder.build(context, certificate).toString();

                    AsyncLogger.instance.debug("HomeActivity", "ng ==" + config);

                    if (config != null && config.trim().length() > 0 ) {

                        VpnProfile vpnProfile = importProfile(config.getBytes(), context);

                        if (vpnProfile == null) {
                            return;
                        }

                        Log.d(tag, "configureAndStartVpn: " + "VpProfile is not null!");

                        launchVpn(vpnProfile,context);
                        return;

                    }

                }
                else
                {


                    // TLS branch for protocol 1 or 2 with a certificate. It uses the same local
                    // tunnel port but builds with buildTls instead of build.
                    Log.e("inside ","protocol tls");

                    OvpnConfigBuilder mConfigBuilder = new OvpnConfigBuilder();

                    mConfigBuilder.setMode("client");
                    mConfigBuilder.setProto("tcp");
                    mConfigBuilder.setPort(1195);
                    mConfigBuilder.setNetmask("255.255.255.255");
                    mConfigBuilder.setVerbosity(3);

                    mConfigBuilder.setHost("127.0.0.1");

                    mConfigBuilder.setPort(port);

                    mConfigBuilder.setRemoteName(remoteServer);

                    mConfigBuilder.setCipher("AES-128-CBC");

                    mConfigBuilder.setComp_lzo(false);
                    mConfigBuilder.setLzo(false);


                    // buildTls takes the same certificate as build but produces the TLS form of
                    // the config.
                    String config = mConfigBuilder.buildTls(context, certificate).toString();

                    AsyncLogger.instance.debug("HomeActivity", "ng ==" + config);

                    if (config != null && config.trim().length() > 0 ) {

                        VpnProfile vpnProfile = importProfile(config.getBytes(), context);

                        if (vpnProfile == null) {
                            return;
                        }

                        Log.d(tag, "configureAndStartVpn: " + "VpProfile is not null!");

                        launchVpn(vpnProfile,context);
                        return;

                    }

                }

                // Reached only when the built config was blank. It launches any profile already
                // stored under the import name by an earlier connection.
                launchCustomProfile( context);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * If a worker exists, it is cancelled with interruption, dropped and the method calls itself
     * once. The second call sees null and creates a new task. The field is not cleared when a task
     * finishes, so later calls also cancel first; cancelling a finished AsyncTask has no effect.
     */
    public final void startInBackgroundTask(final app.connection.ui.ServerInfo serverDetails, final Context context,final ProvisionTask.ProvisionMode mode) {
        if (workerTask == null) {
            workerTask = new AsyncTask<Object, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Object[] params) {
                    AsyncLogger.instance.debug("WorkerAsynk", "Thread Start Running");
                    configureAndStartVpn(serverDetails, context,mode);
                    // The result is unused; no onPostExecute is defined.
                    return null;
                }


                @Override
                protected void onCancelled(Integer o) {
                    super.onCancelled(o);
                    Log.d("AsynkTask", "Oncancelled ==" + o);

                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    Log.e("AsynkTask", "Oncancelled ==");
                }
            };
            // execute runs on AsyncTask's serial executor, so tasks queued this way run one at a
            // time.
            workerTask.execute();

        } else {
            // cancel(true) interrupts the running thread. configureAndStartVpn checks for that
            // before it launches anything.
            workerTask.cancel(true);
            AsyncLogger.instance.debug("WorkerAsynk", "Thread isCancelled=="+workerTask.isCancelled());
            workerTask = null;
            startInBackgroundTask(serverDetails,context,mode);

        }
    }


    /**
     * LaunchVPN finds the profile by the UUID string in EXTRA_KEY. The profile must already be
     * stored, which importProfile does first.
     */
    public void launchVpn(VpnProfile vpnProfile,Context context)
    {
        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUID().toString() );

        intent.setAction(Intent.ACTION_MAIN);

        context.startActivity(intent);

    }

    /**
     * Launches the imported custom profile, if one exists.
     *
     * @param context
     */
    public final void launchCustomProfile(Context context)
    {
        // Looks up by the fixed name importProfile gives every imported profile.
        ProfileManager pm = ProfileManager.getInstance(context);
        VpnProfile profile = pm.getProfileByName("Custom Profile Name");

        if (profile == null)
        {
            return;
        }
        Intent intent = new Intent(context, LaunchVPN.class);

        intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);

        context.startActivity(intent);

    }

    /**
     * Parses the config text into a VpnProfile and stores it in ProfileManager under its UUID. It
     * then writes the set of profile keys to the "VPNList" preferences and bumps a counter. Any
     * exception in parsing, converting or saving returns null.
     */
    public final VpnProfile importProfile(byte[] data, Context context)
    {
        ConfigParser vp = new ConfigParser();

        try
        {
            vp.parseConfig(new InputStreamReader(new ByteArrayInputStream(data)));
            VpnProfile profile = vp.convertProfile();

            ProfileManager vpl = ProfileManager.getInstance(context);
            // Every import gets this same name, which is the name launchCustomProfile looks up.
            profile.mName = "Custom Profile Name";

            // The profile is put into ProfileManager's map before saveProfile, so the key set
            // written below includes it.
            vpl.profiles.put(profile.getUUID().toString(), profile);
            vpl.saveProfile(context, profile);

            SharedPreferences sharedpreferences = context.getSharedPreferences("VPNList", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();

            editor.putStringSet("vpnlist", vpl.profiles.keySet());
            // Counts imports. For example, a stored 2 becomes 3; with no stored value the default
            // 0 becomes 1.
            int i = sharedpreferences.getInt("counter", 0 /*default value*/);
            editor.putInt("counter", ++i);
            editor.apply();
            return profile;
        }
        catch (Exception e) {
            return null;
        }
    }


    /**
     * The LocalBinder cast only works when OpenVPNService runs in this process. stopVpn reaches
     * the management interface through vpnService.
     */
    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
            serviceBound = true;


        }


        public void onServiceDisconnected(ComponentName name)
        {
            vpnService = null;
            serviceBound = false;
        }
    };

    /**
     * Stops the VPN and the tunnel, then unbinds. serviceConnection is set to null so a second
     * onDestroy does not unbind again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncLogger.instance.info(tag, "onDestroy: ");

        stopVpn();

        if(vpnTunnel != null)
            vpnTunnel.stop();

        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }


    /**
     * Clears the stored last-connected profile, then asks the management interface to stop.
     * vpnService is null until the service connects; the resulting exception is caught, so then
     * only the preference is cleared.
     */
    public final void stopVpn() {

        AsyncLogger.instance.info("HomeFragment", "Stopping Vpn");

        try {


            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor ed = mPreferences.edit();

            // Putting null for a key in a SharedPreferences editor removes that key.
            ed.putString("lastConnectedProfile", null);
            ed.apply();

            // Without a management interface nothing is running to stop, so the method returns.
            if (vpnService.getManagement() != null)
                vpnService.getManagement().stopVPN(false);
            else
                return;
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Order matters. The worker is cancelled first so it cannot launch a VPN mid-teardown. Row
     * flags, indexes and stored state are reset, the list is redrawn, and then the VPN and tunnel
     * are stopped. serverList and adapter must already be set, so loadServers must have run.
     */
    public void disconnect(boolean isReconnect) {
        AsyncLogger.instance.info("TESTINGG onDisconnetConnection");
        if (workerTask != null)
            workerTask.cancel(true);

        // Both indexes must fall within the current servers list, because get throws otherwise.
        if(connectingIndex != -1)
            servers.get(connectingIndex).enabled = false;

        if(connectedIndex != -1)
            servers.get(connectedIndex).enabled = false;
        connectingIndex = -1;
        connectedIndex = -1;
        // Set before the list is redrawn, so rows bound by the queued notify see no connected
        // server.
        preferences.setConnectionState(ConnectActivity.ConnectionState.NOT_CONNECTED);
        preferences.setConnectionWithServer("");

        connectedIndex = -1;
        // The redraw is posted to the list's queue, so it runs on the UI thread even when
        // disconnect is called elsewhere.
        serverList.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        stopVpn();

        if(vpnTunnel !=null) {
            vpnTunnel.stop();
        }


        // For a reconnect the state goes NOT_CONNECTED and then CONNECTING, so a pending redraw
        // may show either.
        if (isReconnect) {
            preferences.setConnectionState(ConnectActivity.ConnectionState.CONNECTING);
        }
    }

    /**
     * Restores the idle look: connect button enabled at full opacity, progress back to 0 and black
     * status text.
     */
    public void scheduleProgressReset() {

        // Fires once after 2000 ms on the Timer thread. UI work hops to the main thread; a
        // fragment detached by then has nothing to reset.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectButton.setEnabled(true);
                        connectButton.setAlpha((float) 1);
                        progress = 0;
                        connectText.setTextColor(activity.getResources().getColor(R.color.black));

                        connectProgress.setProgress(progress);

                    }
                });
            }
        }, 2000);
    }


    /**
     * Raw RecyclerView.Adapter, so onBindViewHolder casts each holder to ServerViewHolder.
     * Selection state lives in the fragment's checkedStates, not in the adapter.
     */
    public class ServerAdapter extends RecyclerView.Adapter {

        /**
         * Gives listeners and runnables a handle on the fragment that owns this adapter.
         */
        public ServerListFragment fragment = ServerListFragment.this;
        /**
         * The list passed to the constructor. It stays bound even if the fragment later replaces
         * its own servers field.
         */
        public ArrayList<ServerInfo> servers;

        /**
         * Holds the views of one row. Its onClick is empty; click handling comes from the
         * listeners set in onBindViewHolder.
         */
        public class ServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView positionText;
            public ImageView serverLogo;

            public TextView serverName;
            public ImageView connectIcon,disconnectIcon,listImage;
            public RelativeLayout rowContent, clickableRow;
            public TextView connectedText;
            public Switch connectSwitch;


            public ServerViewHolder(View view) {
                super(view);

                serverName = view.findViewById(R.id.tv_server_name);
                positionText = view.findViewById(R.id.position_text);
                connectIcon = view.findViewById(R.id.connect_button);
                disconnectIcon = view.findViewById(R.id.disconnect_button);
                clickableRow = view.findViewById(R.id.clickable_row);
                connectedText = view.findViewById(R.id.connected_text);
                rowContent = view.findViewById(R.id.row_content);
                connectSwitch = view.findViewById(R.id.connect_disconnect_switch);
                listImage = view.findViewById(R.id.image_server_list);
                serverLogo = view.findViewById(R.id.server_logo);


            }

            @Override
            public void onClick(View view) {
            }

        }

        /**
         * Returns the first position whose flag is true, scanning keys 0 upward. For example,
         * {0:false, 1:true, 2:false} gives 1. If nothing is checked it returns 0, the same as when
         * row 0 is checked.
         */
        public int findCheckedPosition() {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    return i;
                }
            }
            return 0;
        }


        public ServerAdapter(Context context, ArrayList<ServerInfo> servers) {
            this.servers = servers;

            // initChecked stays true until setupRecyclerView first runs. Until then every new
            // adapter resets checkedStates to position 0 checked. After that the old map is kept,
            // and the positions it lacks are added unchecked (position 0 checked in an empty map).
            if (initChecked) {
                checkedStates.clear();
            }
            // For example, a map of size 3 with five servers gets 3→false and 4→false. With fewer
            // servers than keys, the extra keys stay, so the map can be larger than the list.
            for (int i = checkedStates.size(); i < servers.size(); i++) {
                checkedStates.put(i, i == 0);
            }
            System.out.println("arrayList: " + checkedStates.size() + "," + servers.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated against the parent for layout params but not attached, since
            // RecyclerView attaches it.
            View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.server_list_item, parent, false);
            return new ServerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Listeners are attached on every bind with the current position, so a recycled holder
            // never keeps another row's position.
            final ServerViewHolder serverViewHolder = (ServerViewHolder) holder;

            final ServerInfo server = servers.get(position);
            serverViewHolder.serverName.setText(server.name);
            // Shows the 0-based position, so the first row reads "0".
            serverViewHolder.positionText.setText(Integer.toString(position));

            // The logo is picked by case-insensitive substring, checking "eti" before "du". For
            // example, "Eti WiFi 1" gets the first family's wifi logo, a name with neither
            // substring gets the default flag, and a name with both gets the "eti" logo.
            if (server.name.toLowerCase().contains("eti")) {
                if (server.name.toLowerCase().contains("wifi")) {
                    serverViewHolder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.etisalat_wifi));
                } else {
                    serverViewHolder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.etisalat));
                }

            } else if (server.name.toLowerCase().contains("du")) {
                if (server.name.toLowerCase().contains("wifi")) {
                    serverViewHolder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.du_wifi));
                } else {
                    serverViewHolder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.du));
                }

            } else {
                serverViewHolder.serverLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_flag));
            }

            serverViewHolder.connectIcon.setOnClickListener(new ServerItemClickListener(this, serverViewHolder, position));

            System.out.println("arrayList:1= " + checkedStates.get(position));
            // Every position has a key because the constructor added one for each server. A
            // missing key would fail when unboxed.
            if (checkedStates.get(position)) {
                serverViewHolder.listImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.checked));
            } else {
                serverViewHolder.listImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.unchecked));
            }

            serverViewHolder.clickableRow.setOnClickListener(new SelectItemClickListener(this,position));
            serverViewHolder.connectSwitch.setOnCheckedChangeListener(new ServerCheckedListener(this,position));

            serverViewHolder.disconnectIcon.setOnClickListener(new DisconnectClickListener(this));

            // A row counts as connected when its shown name matches the stored server name,
            // ignoring case, and the stored state is CONNECTED. Binding runs on the UI thread, so
            // runOnUiThread runs these runnables at once.
            if (preferences.getConnectionWithServer().equalsIgnoreCase(serverViewHolder.serverName.getText().toString())
                    && preferences.getConnectionState() ==
                    ConnectActivity.ConnectionState.CONNECTED) {
                getActivity().runOnUiThread(new ShowItemRunnable(this,serverViewHolder));

            }
            else {
                getActivity().runOnUiThread(new HideItemRunnable(this,serverViewHolder));

            }

            // Only the row at connectedIndex whose server is enabled shows an icon. It shows
            // disconnect if its name is the stored server, connect otherwise. Every other row
            // hides both.
            if (position == connectedIndex && server.enabled) {
                if (preferences.getConnectionWithServer().equalsIgnoreCase(serverViewHolder.serverName.getText().toString()))
                {
                    hide(serverViewHolder.connectIcon);
                    show(serverViewHolder.disconnectIcon);
                }
                else {
                    hide(serverViewHolder.disconnectIcon);
                    show(serverViewHolder.connectIcon);
                }
            }
            else {
                hide(serverViewHolder.disconnectIcon);
                hide(serverViewHolder.connectIcon);
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView draws no rows.
            if (servers == null) {
                return 0;
            } else {
                return servers.size();
            }
        }


    }

    /**
     * Makes the view visible again.
     */
    public void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the view's space, so hidden icons do not shift the row layout.
     */
    public void hide(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Ignored unless the stored state is CONNECTED or CONNECTING. Otherwise it maps OpenVPN's last
     * state string to a progress step on the UI thread. For example, "AUTH" gives 45 and
     * "ADD_ROUTES" gives 90. "RECONNECTING" and unknown states keep the previous value.
     */
    public void onStatusChanged(final VpnStatus.ConnectionStatus status) {


        if (preferences.getConnectionState() == ConnectActivity.ConnectionState.CONNECTED ||
                preferences.getConnectionState() == ConnectActivity.ConnectionState.CONNECTING) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AsyncLogger.instance.info("CheckStatus", "Status ===" + status);
                    AsyncLogger.instance.info("CheckStatus", "vpn current state ===" + VpnStatus.mLaststate);

                    if (VpnStatus.mLaststate.equalsIgnoreCase("CONNECTING")) {
                        progress = 0;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("TCP_CONNECT")) {
                        progress = 15;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("WAIT")) {
                        progress = 30;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("AUTH")) {
                        progress = 45;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("GET_CONFIG")) {
                        progress = 60;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("ASSIGN_IP")) {
                        progress = 75;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("ADD_ROUTES")) {
                        progress = 90;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("CONNECTED")) {
                        progress = 100;
                    } else if (VpnStatus.mLaststate.equalsIgnoreCase("RECONNECTING")) {
                    }


                    if (connectText != null) {
                        // Shows the raw state name. For example, "WAIT" becomes "Nimbus Tunnel
                        // WAIT...".
                        connectText.setText("Nimbus Tunnel " + VpnStatus.mLaststate + "...");
                    }
                    AsyncLogger.instance.info("ConnectActivity", "Vpn status===" + VpnStatus.mLaststate);

                    // On CONNECTED the 100 set above is replaced by 0, the progress area is hidden
                    // and the activity is told the connection is up. The animator below then runs
                    // to 0.
                    if (VpnStatus.mLaststate.equalsIgnoreCase("CONNECTED")) {

                        AsyncLogger.instance.info("ConnectActivity", "Changing to connected from status");

                        progress = 0;

                        connectProgress.setProgress(progress);
                        connectButton.setText(getString(R.string.connect));
                        connectText.setText("");

                        progressLayout.setVisibility(View.INVISIBLE);
                        connectButton.setEnabled(true);

                        ((ConnectActivity)getActivity()).onConnected("XYZ");
                    }

                    // ofInt with one value animates "progress" from the bar's current value to the
                    // target over 500 ms at a constant rate.
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(connectProgress, "progress", progress);
                    progressAnimator.setDuration(500);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();


                }
            });
        }
        else
        {
            // States reported while not connecting or connected only reach this log.
            Log.d("ConnectionStatus","Inside else case");
        }
    }
}
