package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;

public class ApiUrls {

    /**
     * The API base URL is the api_base_url setting; name is the endpoint's path under it.
     */
    public static String getUrl(String name) {
        return sfApplication.getAppContext().getString(R.string.api_base_url) + name;
    }
}
