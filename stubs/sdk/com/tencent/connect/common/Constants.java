// Stand-in for the QQ SDK's connect.common.Constants (not served here): the request codes the app
// compares with.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_API = 10100;
    public static final int REQUEST_QQ_SHARE = 10103;
}
