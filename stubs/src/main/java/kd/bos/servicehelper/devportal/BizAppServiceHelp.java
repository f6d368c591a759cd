// Stand-in for the platform's app helper: a form's app is "app" in its metadata file.
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Meta;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNumber) {
        JSONObject m = Meta.get(formNumber);
        return m == null ? null : m.getString("app");
    }
}
