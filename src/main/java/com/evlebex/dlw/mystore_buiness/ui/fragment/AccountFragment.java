/*
 * Builds the account page and wires its items so that each click opens WebviewActivity with a
 * fixed address in the URL extra. No title extra is passed, so each screen takes its title from
 * the loaded page. The help-and-feedback index address must stay the same as the one
 * WebviewActivity compares against, because that match turns on its own title-bar handling.
 */
package com.evlebex.dlw.mystore_buiness.ui.fragment;

import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseFragment;
import com.evlebex.dlw.mystore_buiness.ui.activity.WebviewActivity;

public class AccountFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        mFragmentView = View.inflate(mActivity, R.layout.fragment_account, null);

        setOnClicklistener();

        return mFragmentView;
    }

    private void setOnClicklistener() {
//        【我】-【账户管理】
        mFragmentView.findViewById(R.id.acountmanger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                // The member id is read at click time, so the address follows whoever is logged in
                // at that moment.
                intent.putExtra(WebviewActivity.URL, "http://web.shop.example/Account/MemberAccount/" + SharedUtils.getMemberId());
                startActivity(intent);
            }
        });
//        【我】-【帮助与意见反馈】-【联系我们】
        mFragmentView.findViewById(R.id.lxwm1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                // Opens an external contact page, loaded like any other URL, so the links it
                // follows stay inside the WebView.
                intent.putExtra(WebviewActivity.URL, "https://static.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.gydl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra(WebviewActivity.URL, "http://web.shop.example/News/Detail/8?returnUrl=Account/MemberIndex");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.gydl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra(WebviewActivity.URL, "http://web.shop.example/News/Detail/8?returnUrl=Account/MemberIndex");
                startActivity(intent);
            }
        });
//        【我】-【帮助与意见反馈】-【帮助文档】
        mFragmentView.findViewById(R.id.bzwm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                // Must match, character for character, the address WebviewActivity checks with
                // equals; any change here turns off its hidden title bar and its extra back view.
                intent.putExtra(WebviewActivity.URL, "http://web.shop.example/News/Index");
                startActivity(intent);
            }
        });
    }
}
