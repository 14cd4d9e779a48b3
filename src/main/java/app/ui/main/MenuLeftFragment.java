/*
 * Left drawer menu with nine entries, all handled by this fragment's onClick. A tap toggles the
 * drawer through MainActivity and then passes the tapped view's id to the listener, which decides
 * what to show. setListener must be called before any tap, because onClick uses listener without a
 * null check.
 */
package app.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.R;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {
    /**
     * Receives the clicked view's id, for example R.id.shouye.
     */
    public MenuLeftListener listener;
    public MainActivity activity;
    public View rootView;
    public SharedPreferences prefs;

    public interface MenuLeftListener {
        void onItemSelected(int itemId);
    }

    @Override
    public void onClick(View v) {
        // The drawer is toggled before the listener runs, so the listener sees the drawer already
        // toggled.
        activity.toggleLeftDrawer();
        listener.onItemSelected(v.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_left, container, false);
        // The host activity must be MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        prefs = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        prefs.edit();

        // All nine items share one handler and are told apart only by view id.
        rootView.findViewById(R.id.shouye).setOnClickListener(this);
        rootView.findViewById(R.id.peixun).setOnClickListener(this);
        rootView.findViewById(R.id.dongtai).setOnClickListener(this);
        rootView.findViewById(R.id.kaoshi).setOnClickListener(this);
        rootView.findViewById(R.id.pinggu).setOnClickListener(this);
        rootView.findViewById(R.id.tongzhitonggao).setOnClickListener(this);
        rootView.findViewById(R.id.diaochawenjuan).setOnClickListener(this);
        rootView.findViewById(R.id.xuexijilu).setOnClickListener(this);
        rootView.findViewById(R.id.gongkaike).setOnClickListener(this);

        return rootView;
    }

    public void setListener(MenuLeftListener listener) {
        this.listener = listener;
    }
}
