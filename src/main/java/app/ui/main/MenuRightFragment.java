/*
 * Right drawer with three entries under a fixed head image. As in the left menu, a tap toggles the
 * right drawer through MainActivity and then passes the view id to the listener. That listener
 * must be set through setListener before any tap.
 */
package app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.R;

public class MenuRightFragment extends Fragment implements View.OnClickListener {
    public MenuRightListener listener;
    public MainActivity activity;
    public View rootView;

    public interface MenuRightListener {
        void onItemSelected(int itemId);
    }

    @Override
    public void onClick(View v) {
        activity.toggleRightDrawer();
        // listener is used without a null check, so it must already be set.
        listener.onItemSelected(v.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_right, container, false);

        ImageView circleImage = (ImageView) rootView.findViewById(R.id.imageView3);
        // The head image is always the bundled ic_userhead and is not loaded per user.
        circleImage.setImageResource(R.drawable.ic_userhead);
        // The host activity must be MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        rootView.findViewById(R.id.geren).setOnClickListener(this);
        rootView.findViewById(R.id.jifen).setOnClickListener(this);
        rootView.findViewById(R.id.tuichu).setOnClickListener(this);
        return rootView;
    }

    public void setListener(MenuRightListener listener) {
        this.listener = listener;
    }
}
