/*
 * Fetches the signed-in user's chat panels from the server and lists them, handing a tapped panel
 * on to the host activity. When the view is created, loadChatPanelList checks the network and
 * enqueues storeList with the stored token. A successful response replaces panelList and attaches
 * a fresh adapter. An error response is read as JSON and its error.message, or a generic text, is
 * toasted. The adapter reads panelList at bind time and shows a single placeholder row when the
 * list is null or empty. Tapping a row passes its receiver id and sender name to the host's
 * BackBtnPageHandler.
 */
package ondemand.store.fragment.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.instant_transfer.BackBtnPageHandler;
import ondemand.store.model.Model_ChatPanel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The host must be both an Activity and a BackBtnPageHandler, because onAttach casts the same
 * context to each.
 */
public class Fragment_PanelList extends Fragment {
    private BackBtnPageHandler backBtnPageHandler;
    private View v_ChatPanelList;
    private RecyclerView rc_PanelList;
    private ProgressBar pb_Loader;
    private Activity activity;
    /**
     * Starts empty and is replaced as a whole by the parser's result, not filled in place; the
     * adapter reads this field directly, so it always sees the latest list.
     */
    private ArrayList<Model_ChatPanel> panelList=new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        // The context passed up is wrapped by AppLanguageSupport with the stored language ("en"
        // when none is stored), so resources resolve for that language.
        super.onAttach(AppLanguageSupport.onAttach(context,"en"));
        // Used for inflation, the token lookup and toasts, including inside the network callbacks.
        activity= (Activity) context;
        backBtnPageHandler= (BackBtnPageHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ChatPanelList= inflater.inflate(R.layout.fragment_chat_panel_list,container,false);
        // The request is fired from view creation, so it runs again each time the view is
        // recreated.
        loadChatPanelList();
        return v_ChatPanelList;
    }

    private boolean networkCheck(){
        return Constant.isNetworkAvailable();
    }
    private void loadChatPanelList(){
        // Both views are found before the request because the callbacks below use them after this
        // method returns.
        rc_PanelList=v_ChatPanelList.findViewById(R.id.rc_chat_panel_list);
        pb_Loader=v_ChatPanelList.findViewById(R.id.pb_loader);
        rc_PanelList.setLayoutManager(new LinearLayoutManager(activity));

        // Offline, no request is made and no adapter is set; only the network-error display is
        // requested through the child fragment manager.
        if(networkCheck()){
            try{
                pb_Loader.setVisibility(View.VISIBLE);

                ApiInterface apiService= ApiClient.getClient().create(ApiInterface.class);
                Call<String> call = apiService.storeList(Constant.DataGetValue(activity,Constant.Token));
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        // Hidden before branching, so the loader clears on both success and an
                        // error status.
                        pb_Loader.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // panelList must be assigned before the adapter is built, since the
                            // adapter reads it for counts and rows.
                            panelList= ContentJsonParser.getPanelList(response.body());
                            rc_PanelList.setAdapter(new ChatPanelListAdapter());
                        }else {
                            try {
                                // The error body is read line by line, with a newline added after
                                // each line, and then parsed as JSON. For example,
                                // {"error":{"message":"X"}} toasts X, {"error":{}} or a body
                                // without "error" toasts the generic text, and a non-JSON body
                                // throws into the catch below, which also toasts the generic text.
                                InputStream is = response.errorBody().byteStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                StringBuilder sb = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + '\n');
                                }
                                JSONObject jsonObject = new JSONObject(sb.toString());
                                if (!jsonObject.isNull("error")) {
                                    JSONObject jsonObjectError = jsonObject.getJSONObject("error");
                                    if (!jsonObjectError.isNull("message")) {
                                        Constant.loadToastMessage(activity, jsonObjectError.getString("message"));
                                    }
                                    else {
                                        Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                                    }
                                }
                                else {
                                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        pb_Loader.setVisibility(View.GONE);
                        Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                    }
                });
            }catch (Exception e){
                // Covers exceptions thrown while building or enqueuing the call, not failures
                // reported later through onFailure.
                pb_Loader.setVisibility(View.GONE);
                e.printStackTrace();

                Constant.loadToastMessage(activity, getString(R.string.txt_process_failed_please_try_again));
            }

        }else {
            Constant.LoadNetworkError(getChildFragmentManager());
        }
    }

    class ChatPanelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is a real panel row; any other type (2) gets the empty placeholder
            // layout.
            if (viewType==1){
                return new PanelViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_chat_panel,parent,false));
            }else {
                return new PanelEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row,parent,false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType()==1){
                PanelViewHolder panelViewHolder= (PanelViewHolder) holder;
                panelViewHolder.tv_VendorName.setText(panelList.get(position).getSenderName());
                panelViewHolder.tv_VendorMessage.setText(panelList.get(position).getMessage());
                // The click reads the list again at the bound position, and a row whose receiver
                // is null ignores the tap.
                panelViewHolder.cl_Click.setOnClickListener(v -> {
                    if (panelList.get(position).getReceiver()!=null)
                        toMessageList(panelList.get(position).getReceiver(),panelList.get(position).getSenderName());

                });
            }else {
                PanelEmptyViewHolder panelEmptyViewHolder= (PanelEmptyViewHolder) holder;
                panelEmptyViewHolder.tv_PanelEmpty.setText(getString(R.string.txt_chat_error));
            }
        }

        @Override
        public int getItemCount() {
            // With 3 panels this returns 3; with a null or empty list it returns 1, so the
            // placeholder row has a position to bind.
            return (panelList!=null && panelList.size()>0)?panelList.size():1;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is decided for the whole list, not per position, so either every row is a
            // panel or the single row is the placeholder.
            return (panelList!=null && panelList.size()>0)?1:2;
        }
        class PanelViewHolder extends RecyclerView.ViewHolder{
            TextView tv_VendorName,tv_VendorMessage;
            ConstraintLayout cl_Click;
            PanelViewHolder(View itemView) {
                super(itemView);
                tv_VendorName=itemView.findViewById(R.id.tv_vendor_name);
                tv_VendorMessage=itemView.findViewById(R.id.tv_vendor_message);
                cl_Click=itemView.findViewById(R.id.cl_click);
            }
        }
        class PanelEmptyViewHolder extends RecyclerView.ViewHolder{
            TextView tv_PanelEmpty;
            PanelEmptyViewHolder(View itemView) {
                super(itemView);
                tv_PanelEmpty=itemView.findViewById(R.id.tv_empty);
            }
        }
        private void toMessageList(int id,String store){
            // Navigation is left to the host activity, which receives the receiver id and the
            // sender name as the store label.
            backBtnPageHandler.LoadMessageInbox(id,store);
        }

    }
}
