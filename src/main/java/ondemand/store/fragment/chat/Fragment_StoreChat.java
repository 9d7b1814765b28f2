/*
 * Shows the message thread with one store, lets the user send new messages and refreshes the
 * thread every 30 seconds while the screen is resumed. onCreate takes the title and storeId from
 * the arguments. onCreateView inflates the layout, and load then wires the views, creates the
 * ApiInterface, fetches the thread and attaches the send listener. loadMessageList requests
 * singleStoreList with the stored token and storeId, replaces chatList and the adapter, and
 * scrolls to the last message. A successful send clears the input and fetches the thread again.
 * The Handler runnable re-posts itself on each run, and onPause and onDestroy remove the pending
 * post.
 */
package ondemand.store.fragment.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import ondemand.store.model.Model_ChatMessage;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class Fragment_StoreChat extends Fragment {
    private View v_ChatHolder;
    Activity activity;
    private RecyclerView rc_ChatLister;
    ProgressBar pb_Loader;
    private TextView tv_SendMessage;
    EditText et_Message;
    private ArrayList<Model_ChatMessage> chatList;
    /**
     * storeId stays "0" when no arguments are given; if a bundle lacks a key, Bundle.getString
     * gives null, and that null replaces the default.
     */
    private String title,storeId="0";
    /**
     * Created once in load and shared by the fetch and the send, so load must run before either.
     */
    private ApiInterface apiInterface;

    // handler for automatic refresh of the chat messages
    private final Handler handler = new Handler();
    /**
     * The runnable schedules the next run before loading, so the 30-second chain continues even
     * when a load fails; only removeCallbacks breaks it.
     */
    private Runnable runnable=() -> {
        // The chat preparing for the auto refresh
        doTheAutoRefresh();
        loadMessageList();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ChatHolder= inflater.inflate(R.layout.fragment_chat_message_list,container,false);
        // load depends on v_ChatHolder, so it must come after the inflate.
        load();

        return v_ChatHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // default title; resources are only reachable once the fragment is attached
        title=getString(R.string.chat);
        // When arguments are present, they override the default title.
        Bundle bundle=getArguments();
        if (bundle!=null){
            title=bundle.getString(Constant.RESTAURANT_NAME);
            storeId=bundle.getString(Constant.RESTAURANT_ID);
        }
    }

    private void load(){
        pb_Loader=v_ChatHolder.findViewById(R.id.pb_loader);
        rc_ChatLister=v_ChatHolder.findViewById(R.id.rc_chat_list);
        TextView tv_Title=v_ChatHolder.findViewById(R.id.tv_restaurant_name);
        LinearLayoutManager chatListManager=new LinearLayoutManager(activity);
        // Stacking from the end keeps a short thread against the bottom of the list, next to the
        // input.
        chatListManager.setStackFromEnd(true);
        rc_ChatLister.setLayoutManager(chatListManager);

        tv_SendMessage=v_ChatHolder.findViewById(R.id.tv_chat_send);
        et_Message=v_ChatHolder.findViewById(R.id.et_chat_message);

        apiInterface= ApiClient.getClient().create(ApiInterface.class);
        tv_Title.setText(title);
        // The first fetch happens at once; later fetches come from the runnable scheduled in
        // onResume.
        loadMessageList();
        messageSetup();
    }

    private boolean networkCheck(){
        return Constant.isNetworkAvailable();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context,"en"));
        activity= (Activity) context;
    }

    /**
     * Called from load, from the refresh runnable and after each successful send, so several
     * requests can be in flight and the last response to arrive wins.
     */
    final void loadMessageList(){
        if(networkCheck()){
            try{
                pb_Loader.setVisibility(View.VISIBLE);
                // The thread is selected by storeId and authorised with the stored token.
                Call<String> call = apiInterface.singleStoreList(Constant.DataGetValue(activity,Constant.Token),storeId);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        pb_Loader.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // Each success replaces both the list and the adapter. With 5 messages
                            // the scroll target is index 4; with a null or empty list the
                            // placeholder row is shown and no scroll is made.
                            chatList= ContentJsonParser.getVendorMessageList(response.body());
                            rc_ChatLister.setAdapter(new ChatListAdapter());
                            if (chatList!=null &&chatList.size()>0){
                                rc_ChatLister.smoothScrollToPosition(chatList.size()-1);
                            }
                        }else {
                            try {
                                // The error body is parsed as JSON the same way as for the panel
                                // list, toasting error.message when present and otherwise the
                                // generic text.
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
                        Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                        // The failure toast is shown before the loader is hidden; the screen
                        // result is the same as in the other handlers.
                        pb_Loader.setVisibility(View.GONE);
                    }
                });
            }catch (Exception e){
                pb_Loader.setVisibility(View.GONE);
                e.printStackTrace();
                Constant.loadToastMessage(activity, getString(R.string.txt_process_failed_please_try_again));
            }
        }else if (getChildFragmentManager().findFragmentByTag("NetworkError") == null) {
            Constant.LoadNetworkError(getChildFragmentManager());
        }
    }

    private void messageSetup(){
        // The text is read when the tap happens, and the input is only cleared after a successful
        // response, so a failed send leaves the text in place for another tap.
        tv_SendMessage.setOnClickListener(v -> {
            if(networkCheck()){
                try{
                    pb_Loader.setVisibility(View.VISIBLE);
                    // Sends the current input text for storeId. The input is cleared once the send
                    // succeeds.
                    Call<String> call = apiInterface.chatSend(Constant.DataGetValue(activity,Constant.Token),storeId,et_Message.getText().toString(),"1");
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                            pb_Loader.setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                et_Message.setText("");
                                // Fetching again after the send makes the list show the thread as
                                // the server now returns it.
                                loadMessageList();
                            }else {
                                try {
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
                    // Catches errors raised while building or enqueuing the send, before any
                    // callback runs.
                    pb_Loader.setVisibility(View.GONE);
                    e.printStackTrace();
                    Constant.loadToastMessage(activity, getString(R.string.txt_process_failed_please_try_again));
                }
            }else {
                // A tap while offline requests the network-error display without the tag check
                // used in loadMessageList.
                Constant.LoadNetworkError(getChildFragmentManager());
            }
        });
    }

    /**
     * Reads the outer chatList at bind time; a new adapter is set after each fetch instead of
     * notifying this one.
     */
    private class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 uses the sender layout, 2 the receiver layout, and anything else the
            // placeholder.
            if (viewType==1){
                return new SenderViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_chat_sender,parent,false));
            }else if (viewType==2){
                return new ReceiverViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_chat_receiver,parent,false));
            }else {
                return new ChatEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row,parent,false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType()==1){
                SenderViewHolder senderViewHolder= (SenderViewHolder) holder;
                senderViewHolder.tv_Message.setText(chatList.get(position).getMessage());
                senderViewHolder.tv_Time.setText(chatList.get(position).getSentDate());
            }
            else if (holder.getItemViewType()==2){
                ReceiverViewHolder receiverViewHolder= (ReceiverViewHolder) holder;
                receiverViewHolder.tv_Message.setText(chatList.get(position).getMessage());
                receiverViewHolder.tv_Time.setText(chatList.get(position).getSentDate());
            }else {
                ChatEmptyViewHolder chatEmptyViewHolder= (ChatEmptyViewHolder) holder;
                chatEmptyViewHolder.tv_Empty.setText(getString(R.string.txt_chat_message_error));
            }
        }

        @Override
        public int getItemCount() {
            // A thread of 4 messages gives 4 rows; a null or empty list gives 1 row for the
            // placeholder.
            return (chatList!=null && chatList.size()>0)?chatList.size():1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 3 is the placeholder. Otherwise a message whose getType() is 1 becomes a sender
            // row and any other value a receiver row; for example, types [1, 2, 1] map to view
            // types 1, 2, 1.
            if (chatList==null ||chatList.size()<=0){
                return 3;
            } else if (chatList.get(position).getType()==1){
                return 1;
            }else {
                return 2;
            }
        }

        class SenderViewHolder extends RecyclerView.ViewHolder{
            TextView tv_Message, tv_Time;

            SenderViewHolder(View itemView) {
                super(itemView);
                tv_Message=itemView.findViewById(R.id.tv_chat_sender_message);
                tv_Time=itemView.findViewById(R.id.tv_chat_sender_time);
            }
        }
        class ReceiverViewHolder extends RecyclerView.ViewHolder{
            TextView tv_Message, tv_Time;

            ReceiverViewHolder(View itemView) {
                super(itemView);
                tv_Message=itemView.findViewById(R.id.tv_chat_receiver_message);
                tv_Time=itemView.findViewById(R.id.tv_chat_receiver_time);
            }
        }
        class ChatEmptyViewHolder extends RecyclerView.ViewHolder{
            TextView tv_Empty;
            ChatEmptyViewHolder(View itemView) {
                super(itemView);
                tv_Empty=itemView.findViewById(R.id.tv_empty);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first refresh runs 30 seconds after resuming; together with the removal in onPause,
        // this keeps one chain per resumed period.
        doTheAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending post stops the chain, because the runnable only re-posts itself
        // when it runs.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared on destroy, so no queued refresh is left behind after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    // refresh background process for each 30 seconds
    private void doTheAutoRefresh() {
        // Each call adds one delayed post; the runnable adds the next one when it runs.
        handler.postDelayed(runnable, 30000);
    }
}
