/*
 * Support-library Fragment base that adds nothing beyond a no-argument constructor.
 */
package com.galteria.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment(){
        super();
    }
}
