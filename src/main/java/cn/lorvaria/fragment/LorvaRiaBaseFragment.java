/*
 * Gives subclasses one refresh hook, update, called on every onResume and whenever a
 * DataTypeMap.ACTION broadcast arrives while the view exists.
 */
package cn.lorvaria.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.lorvaria.common.DataTypeMap;

public class LorvaRiaBaseFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataTypeMap.ACTION);
        // Registered once per view creation (subclasses build their own views without calling
        // super.onCreateView) and removed in onDestroyView.
        getActivity().registerReceiver(myReceiver, intentFilter);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * registerReceiver is called without a handler, so each matching broadcast reaches update on
     * the main thread.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            update();

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception, such as the one thrown when the receiver is not registered, is
            // swallowed so view teardown continues.
            getActivity().unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    /**
     * Empty here; subclasses override it to reload, since both the broadcast and onResume call it.
     */
    public void update() {
    }

}
