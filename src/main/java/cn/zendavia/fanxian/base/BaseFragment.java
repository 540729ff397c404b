package cn.zendavia.fanxian.base;

import android.support.v4.app.Fragment;

/**
 *
 * Fragment的基类
 * 
 */

public class BaseFragment extends Fragment {
}
