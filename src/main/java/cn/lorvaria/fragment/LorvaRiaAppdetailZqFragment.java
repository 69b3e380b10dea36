/*
 * Supplies a fragment that takes its view, unchanged, from BaseFragment.onCreateView and
 * contributes no loading or listener logic of its own.
 */
package cn.lorvaria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LorvaRiaAppdetailZqFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    private void loadView() {
    }

    private void loadlisten() {
    }
}
