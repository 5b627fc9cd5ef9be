/*
 * Fragment counterpart of BaseActivity. It keeps the host activity from onAttach and sends
 * requests through BaseSupport. It shows or hides an empty_view that is looked up only inside
 * mFragmentView, which subclasses must assign in onCreateView.
 */
package com.evlebex.dlw.mystore_buiness.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evlebex.dlw.mystore_buiness.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 所有 Fragment 的基类: 网络请求、空视图(在 mFragmentView 中查找)
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    /** onCreateView 中填充的根视图 */
    protected View mFragmentView;
    /**
     * Not assigned here; subclasses set it for their requests.
     */
    protected StringCallback mStringCallBack;

    private final BaseSupport mBaseSupport = new BaseSupport();

    /**
     * Extends the activity interface so that a fragment's listener can be stored in BaseSupport's
     * single listener field.
     */
    public interface ClickEmptyViewListener extends BaseActivity.ClickEmptyViewListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context, so the fragment assumes its host is an Activity.
        mActivity = (Activity) context;
    }

    public void getRequest(HashMap<String, String> params, String url, StringCallback callback, int id) {
        BaseSupport.getRequest(params, url, callback, id);
    }

    public void postJson(HashMap<String, String> params, String url, StringCallback callback, int id) {
        BaseSupport.postJson(params, url, callback, id);
    }

    public void setClickEmptyViewListener(ClickEmptyViewListener listener) {
        mBaseSupport.mClickEmptyViewListener = listener;
    }

    public void setEmptyViewVisableOrGone(JSONArray jsonArray) {
        // Before onCreateView sets mFragmentView the call does nothing, because BaseSupport
        // ignores a null view.
        mBaseSupport.setEmptyViewVisableOrGone(mFragmentView == null ? null : mFragmentView.findViewById(R.id.empty_view), jsonArray);
    }

    public JSONArray pingJsonArray(JSONArray a, JSONArray b) {
        return BaseSupport.pingJsonArray(a, b);
    }
}
