/*
 * Screen listing the signed-in user's conversations. onCreate starts a live Firestore query
 * through MessangerPumper with this activity as the listener. Each snapshot arrives in onReady,
 * which rebuilds the adapter and toggles the empty view, and failures arrive in onError as toasts.
 * onDestroy removes the query registration so no more callbacks come.
 */
package com.seltaLix.stdachievements.Messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.ListenerRegistration;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.backend.UserProperties;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

/**
 * The signed-in user's conversations, kept live while the screen exists.
 */
public class MessangerDialogsActivity extends AppCompatActivity implements MessangerPumper.MessangerListener {

    private TextView noItems;
    private RecyclerView recyclerView;
    private ListenerRegistration registration;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messanger_dialogs);
        setTitle(R.string.menu_inbox);
        Utilities.coloActivity(this, UserProperties.getInstance().getUserDetails().getAccountType());

        noItems = findViewById(R.id.noItems);
        recyclerView = findViewById(R.id.dialogs_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Null when nobody is signed in; onError has then already run.
        registration = MessangerPumper.QueryMyDialogs(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registration != null)
            registration.remove();
    }

    @Override
    public void onReady(List<MessengerDetails> list) {
        // A new adapter for every snapshot, since each call brings the whole list, not changes.
        recyclerView.setAdapter(new MesseangerAdapter(this, list));
        // Exactly one of the empty text and the list is shown.
        noItems.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(int resID) {
        Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
    }
}
