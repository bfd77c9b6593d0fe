package com.seltaLix.stdachievements.Adminstrator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.Messages.MessangerPumper;
import com.seltaLix.stdachievements.Messages.MesseangerAdapter;
import com.seltaLix.stdachievements.Messages.MessengerDetails;
import com.seltaLix.stdachievements.R;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox tab. It loads conversations through MessangerPumper, shows a "no items" label when there
 * are none, and reports the number of conversations with unread messages to the host.
 */
public class Messenger_admin_freg extends Fragment implements MessangerPumper.MessangerListener, SwipeRefreshLayout.OnRefreshListener {


    private TextView noItems;
    private RecyclerView recyclerView;
    public Messenger_admin_freg() {
        // Required empty public constructor
    }

    public static Messenger_admin_freg newInstance(String param1, String param2) {
        return new Messenger_admin_freg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created off screen: its menu stays out until the pager selects its tab, or it would hide
        // the Groups tab's add button.
        setMenuVisibility(false);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_messenger, container, false);
        noItems = (TextView) root.findViewById(R.id.noItems);

        recyclerView = (RecyclerView) root.findViewById(R.id.messengerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Keeps up to 20 off-screen item views ready, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        list = new ArrayList<MessengerDetails>();
        messeangerAdapter = new MesseangerAdapter(getActivity(), list);
        // Must be set before the adapter is attached, because RecyclerView rejects this change
        // once observers are registered.
        messeangerAdapter.setHasStableIds(true);

        recyclerView.setAdapter(messeangerAdapter);
        // The list stays hidden until the first query result arrives in onReady or onError.
        recyclerView.setVisibility(View.GONE);
        dialogsRegistration = MessangerPumper.QueryMyDialogs(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView, which runs again for a new view, queries afresh. Null when nobody was
        // signed in.
        if (dialogsRegistration != null) dialogsRegistration.remove();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {

            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The host's action bar menu must contain actionbar_add_group, or findItem returns null
        // here. The action is hidden while this fragment's menu is active.
        menu.findItem(R.id.actionbar_add_group).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        return super.onOptionsItemSelected(item);
    }




    private OnFragmentInteractionListener mListener;
    MesseangerAdapter messeangerAdapter;
    List<MessengerDetails> list;
    private ListenerRegistration dialogsRegistration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching fails at once
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    /**
     * Each result replaces the adapter and list wholesale. The count is per conversation, not per
     * message: for example, 5 conversations with 2 holding unread messages gives a badge of 2.
     */
    @Override
    public void onReady(List<MessengerDetails> messengerDetails) {
        if (messengerDetails.isEmpty()){
            noItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            noItems.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        list = messengerDetails;
        messeangerAdapter = new MesseangerAdapter(getActivity(), list);
        recyclerView.setAdapter(messeangerAdapter);
        messeangerAdapter.notifyDataSetChanged();
        int unreadCount=0;
        for (MessengerDetails d:messengerDetails){
            if (d.isHasUnRead()){
                unreadCount+=1;
            }
        }
        // The listener is null while the fragment is detached, and the count is then dropped.
        if (mListener!=null){

            mListener.onMsgsReady(unreadCount);
        }
    }

    @Override
    public void onError(int resID) {
        if (list.isEmpty()){
            noItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            noItems.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // A failed refresh keeps the conversations already loaded, as the visibility above expects.
        list = new ArrayList<MessengerDetails>(list);

        messeangerAdapter = new MesseangerAdapter(getActivity(), list);
        recyclerView.setAdapter(messeangerAdapter);
        messeangerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {
        // The list is hidden until the next onReady or onError decides what to show.
        recyclerView.setVisibility(View.GONE);
        if (dialogsRegistration != null) dialogsRegistration.remove();
        dialogsRegistration = MessangerPumper.QueryMyDialogs(this);
    }

    /**
     * onMsgsReady receives the number of conversations that have unread messages.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onMsgsReady(int count);
    }
}
