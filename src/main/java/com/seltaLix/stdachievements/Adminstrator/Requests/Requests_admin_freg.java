/*
 * Owns the live unread-requests query for the admin screen. onCreateView builds an empty list and
 * a RequestsAdapter, hides the RecyclerView and registers the fragment with
 * RequestsPumper.QueryRequests. onDestroyView removes that registration, and onRefresh swaps it
 * for a new one. Each snapshot replaces the list, refreshes the adapter, switches between the list
 * and the noItems text, and reports the unread count to the host. The host activity must implement
 * OnFragmentInteractionListener to receive it.
 */
package com.seltaLix.stdachievements.Adminstrator.Requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltaLix.stdachievements.Adminstrator.Admin_activity;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Views.SwipeToDeleteCallback;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Admin fragment listing the unread post requests.
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener}.
 */
public class Requests_admin_freg extends Fragment implements RequestsPumper.RequestsListener, SwipeRefreshLayout.OnRefreshListener
{

    private OnFragmentInteractionListener mListener;
    private Admin_activity activity;
    private RecyclerView recyclerView;
    private TextView noItem;
    private List<RequestsDetails> list;
    private RequestsAdapter adapter;
    /**
     * Set in onCreateView and replaced in onRefresh; holds the one live query that this fragment
     * has to remove.
     */
    private ListenerRegistration requestsRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created off screen: its menu stays out until the pager selects its tab, or it would hide
        // the Groups tab's add button.
        setMenuVisibility(false);
        // The instance survives configuration changes while its view is rebuilt, which is why the
        // query is tied to the view rather than to the instance.
        setRetainInstance(true);


        getArguments();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view=inflater.inflate(R.layout.fragment_requests_admin_freg, container, false);
        recyclerView =view.findViewById(R.id.notifications_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Keeps up to 100 off-screen rows bound instead of rebinding them on scroll.
        recyclerView.setItemViewCacheSize(100);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        noItem =view.findViewById(R.id.noItems);


        list= new ArrayList<>();

        adapter = new RequestsAdapter(getActivity(),list);
        recyclerView.setAdapter(adapter);

        // Hidden until the first callback, where updateUi shows either the list or the noItems
        // text.
        recyclerView.setVisibility(View.GONE);

        requestsRegistration = RequestsPumper.QueryRequests(Requests_admin_freg.this);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView, which runs again for a new view, queries afresh.
        requestsRegistration.remove();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

            // Only set when the host is Admin_activity; the swipe toast uses it as its context.
            if (context instanceof Admin_activity)
                activity=(Admin_activity)context;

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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's menu must contain actionbar_add_group, since findItem returns null for a
        // missing id.
        menu.findItem(R.id.actionbar_add_group).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }




    @Override
    public void onError(int i) {
        // The error code is ignored; visibility is recomputed from whatever list is already held.
        updateUi();
    }

    @Override
    public void onRequestsLoaded(List<RequestsDetails> list) {

        // The fragment and the adapter share this list object from the snapshot, so updateUi
        // measures exactly what is displayed.
        this.list=list;
        adapter.setList(this.list);

        for (RequestsDetails d:list){

            Log.v("eer",d.getId());

        }

        updateUi();

        // Every item of the unread-only query is unread, so the count equals the list size; three
        // documents report 3.
        int count=0;

        for (RequestsDetails details: list){

            if (!details.isRead())
                count++;

        }


        // mListener is null while the fragment is detached.
        if (mListener!=null)
            mListener.onRequestsCount(count);


    }

    @Override
    public void onRequestsUpdated() {
            //call the UI update



        updateUi();

    }


    private void updateUi(){

        // An empty list, as on a first event with no unread requests, shows the noItems text
        // instead of an empty RecyclerView.
        if (list.size()>0) {
            noItem.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
        else {
            noItem.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRefresh() {

        recyclerView.setVisibility(View.GONE);
        // Each refresh replaces the snapshot listener; the list stays hidden until its first
        // event.
        requestsRegistration.remove();
        requestsRegistration = RequestsPumper.QueryRequests(Requests_admin_freg.this);


    }



    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getActivity()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read from the holder at swipe time and indexes the fragment's
                // list, which the adapter shares.
                final int position = viewHolder.getAdapterPosition();

                final RequestsDetails item = list.get(position);

                Toast.makeText(activity, "تم حذف الطلب من" + item.getPostBy(), Toast.LENGTH_SHORT).show();

                // Drops the row only locally. The Firestore document is kept, so a later snapshot
                // or refresh brings it back while it is still unread.
                adapter.removeItem(position);

            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the unread count after every loaded snapshot, including 0 when none remain.
         */
        void onRequestsCount(int count);
    }


}
