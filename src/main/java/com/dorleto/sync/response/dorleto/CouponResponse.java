package com.dorleto.sync.response.dorleto;

import com.dorleto.sync.response.BaseResponse;

/**
 * The reply to a redeemed coupon; the new Pro expiry is fetched by the keep-alive that follows.
 */
public class CouponResponse extends BaseResponse {
}
