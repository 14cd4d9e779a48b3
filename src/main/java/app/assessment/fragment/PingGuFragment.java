/*
 * Shows the teaching-assessment entry page with two buttons, ms and px, each opening the
 * PingGuList activity. The activity gets a "type" extra of "msk" for ms and "pxb" for px. The
 * title bar is set through BaseFragment before the click listeners are attached.
 */
package app.assessment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.base.fragment.BaseFragment;

import com.valnevan.mac.jzpx.Pages.Assessment.Activity.PingGuList;
import com.valnevan.mac.jzpx.R;

/**
 * 类说明:教学评估Fragment
 */
public class PingGuFragment extends BaseFragment implements View.OnClickListener{

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pg, container, false);
        setTitleBar(rootView, "教学评估");
        rootView.findViewById(R.id.ms).setOnClickListener(this);
        rootView.findViewById(R.id.px).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent toIntent=new Intent();
        toIntent.setClass(getActivity(), PingGuList.class);
        // The intent is built on every click, but only the two known ids start it; any other view
        // routed here does nothing.
        switch (v.getId()){
            case R.id.px:
                toIntent.putExtra("type","pxb");
                startActivity(toIntent);
                break;

            case R.id.ms:
                toIntent.putExtra("type","msk");
                startActivity(toIntent);
                break;
        }
    }
}
