/*
 * Declares the Retrofit endpoints for social login, membership orders, membership changes and the
 * current user. Each endpoint returns an RxJava Observable of the Model wrapper, and getInstance
 * builds the implementation through ApiFactory.
 */
package com.obvezo.application.ui.me;

import com.obvezo.application.ApiFactory;
import com.obvezo.application.bean.Auth;
import com.obvezo.application.bean.Order;
import com.obvezo.application.bean.Page;
import com.obvezo.application.bean.User;
import com.obvezo.http.Model;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MembershipApi {

  /**
   * MembershipManualFragment calls this once per fragment instance and holds the result in a
   * field.
   */
  static MembershipApi getInstance() {
    return ApiFactory.create(MembershipApi.class);
  }

  /**
   * The field names token and openId match the keys that RxShareSDK.authorize puts into its result
   * map.
   */
  @FormUrlEncoded
  @POST("/auth/social")
  Observable<Model<Auth>> authSocial(@Field("platform") String platform, @Field("token") String token, @Field("openId") String openId);

  /**
   * status, page and limit are sent as URL query parameters, for example
   * ?status=0&page=1&limit=20.
   */
  @GET("/memberships/orders")
  Observable<Model<Page<Order>>> getOrders(@Query("status") int queryAll, @Query("page") int pageNum, @Query("limit") int limit);

  @POST("/memberships/openMembership")
  @FormUrlEncoded
  Observable<Model<Order>> openMembership(@Field("id") long orderId, @Field("price") double price, @Field("level") int level, @Field("date") String timeStamp);

  @POST("/memberships/updateMembership")
  @FormUrlEncoded
  Observable<Model<User>> updateMembership(@Field("id") long userId, @Field("level") int level, @Field("date") String timeStamp);

  @GET("/users/me")
  Observable<Model<User>> getCurrentUser();

  /**
   * Model<Void> carries no payload, so callers read only isSuccess and getMessage, as
   * onOrderSubmitted does.
   */
  @POST("/memberships/order")
  @FormUrlEncoded
  Observable<Model<Void>> createOrder(@Field("payName") String payName, @Field("orderNumber") String orderNumber, @Field("remarks") String remarks);
}
