// Stand-in for the WeChat SDK's PayReq, written from the app's calls: the fields of a WeChat Pay
// request (nothing sends it here).
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
  public String appId;
  public String partnerId;
  public String prepayId;
  public String nonceStr;
  public String timeStamp;
  public String packageValue;
  public String sign;
  public String extData;
}
