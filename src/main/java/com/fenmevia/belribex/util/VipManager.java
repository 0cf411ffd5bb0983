package com.fenmevia.belribex.util;

import android.content.Context;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.VipPayInfo;
import com.fenmevia.belribex.net.ApiCallback;

public final class VipManager {
	
	private static long     serverDate       = System.currentTimeMillis() / 1000L + 120L;
	private static VipInfo  cachedVipInfo    = null;
	private static long     lastRequestTime  = 0L;
	
	/**
	 * VIP 임시 유효기간을 만듭니다.
	 * 
	 * @param TAG    호출위치
	 */
	public static synchronized void updateTemporaryVip(Context ctx, String TAG) {
		if (!isVipActive(ctx, "updateTemporaryVipInfo") || isVipExpired(ctx, "updateTemporaryVipInfo")) {
			VipInfo vipInfo = new VipInfo();
			if (serverDate > 0) {
				vipInfo.expireDate = serverDate + 120L;
			} else {
				vipInfo.expireDate = System.currentTimeMillis() / 1000L + 120L;
			}
			vipInfo.isVip = "1".equals("1");
			cachedVipInfo = vipInfo;
			new StringBuilder().append(TAG).append(" updateTemporaryVipInfo: ").append(cachedVipInfo.isVip).append(", ").append(cachedVipInfo.expireDate);
			
			// 10초간 재요청을 막도록 한다.
			lastRequestTime = System.currentTimeMillis() + 10 * 1000L;
		}
	}
	
	/**
	 * 서버시간을 업데이트 합니다.
	 * 
	 * @param ctx         컨텍스트
	 * @param serverDate  서버시간 (단위: 초)
	 */
	public static synchronized void updateServerDate(Context ctx, long serverDate) {
		
		VipManager.serverDate = serverDate;
		new StringBuilder("LoopService updateServerDate: ").append(VipManager.serverDate);
		
		if (isVipExpired(ctx, "updateServerDate")) {
			if (isVipActive(ctx, "updateServerDate")) {  // VIP 사용자
				fetchVipExpiration(ctx.getApplicationContext().getApplicationContext(), 0, null);
			}
		}
	}
	
	/**
	 * VIP 구매 정보를 업데이트 합니다.
	 * 
	 * @param cachedVipInfo  VIP 구매정보
	 * @param TAG            호출위치
	 */
	public static synchronized void cacheVipInfo(VipPayInfo cachedVipInfo, String TAG) {
		if (cachedVipInfo == null) {
			new StringBuilder().append(TAG).append("");
		} else {
			new StringBuilder().append(TAG).append("").append(cachedVipInfo.getIsVip()).append(", ").append(cachedVipInfo.getExpireDate());
		}
		VipManager.cachedVipInfo = VipInfo.fromVipPayInfo(cachedVipInfo);
		new StringBuilder().append(TAG).append("").append(VipManager.cachedVipInfo.isVip).append(", ").append(VipManager.cachedVipInfo.expireDate);
	}
	
	/**
	 * VIP 구매 필터기능 설정상태를 체크합니다.
	 * 
	 * @return  true - 필터기능 설정됨
	 */
	public static boolean isVipPayFilterEnabled(Context ctx) {
		boolean filterEnabled = false;
		LoginInfo loginInfo = UserSession.getInstance().getLoginInfo(ctx);
		if (loginInfo != null) {
			String filterVipPayVerificationFlag = loginInfo.getFilterVipPayVerification();
			if (filterVipPayVerificationFlag != null && filterVipPayVerificationFlag.equals("true")) {
				filterEnabled = true;
			}
		}
		return filterEnabled;
	}
	
	/**
	 * VIP 구매여부를 체크합니다.
	 * 
	 * @return  true - VIP 구매자, false - VIP 비구매자
	 */
	public static boolean checkVip(Context ctx) {
		/**
		 * 서버에서 동기화를 시도합니다.
		 * 일정 시간 간격(60초)이 지나야 서버에 요청합니다.
		 */
		fetchVipExpiration(ctx.getApplicationContext(), 60000, null);
		return isVipActive(ctx, "validate") && !VipManager.isVipExpired(ctx, "validate");
	}
	
	/**
	 * 서버에서 VIP 유효기간을 가져와 세션에 반영하고, 유효한 VIP이면 callback을 호출합니다.
	 *  
	 * @param ctx
	 * @param callback
	 */
	public static void validateVip(Context ctx, final VipCallback callback) {
		
		/**
		 * 서버에서 동기화를 시도합니다.
		 * 
		 * {@link VipManager#checkVip(Context)}와는 다르게, 요청 간격을 0으로 지정합니다.
		 */
		fetchVipExpiration(ctx.getApplicationContext(), 0, callback);
	}
	
	/**
	 * TAG 위치에서 VIP 만료여부를 체크합니다.
	 * 
	 * @param ctx            Activity
	 * @param TAG         VIP 만료여부를 체크하는 위치입니다.
	 * @return  true - VIP 사용기간 만료됨, false - VIP 사용이능한 상태
	 */
	private static boolean isVipExpired(Context ctx, String TAG) {
		boolean isExpired = false;
		
		if (cachedVipInfo != null) {
			new StringBuilder().append(TAG).append("").append(cachedVipInfo.expireDate).append(", ").append(serverDate);
			isExpired = cachedVipInfo.expireDate < serverDate;
		} else {
			LoginInfo loginInfo = UserSession.getInstance().getLoginInfo(ctx);
			cachedVipInfo = VipInfo.fromVipPayInfo((loginInfo!=null)?loginInfo.getVipPayInfo():null);
			
			new StringBuilder().append(TAG).append("").append(cachedVipInfo.expireDate).append(", ").append(serverDate);
			isExpired = cachedVipInfo.expireDate < serverDate;
		}
		
		return isExpired;
	}
	
	/**
	 * TAG 위치에서 VIP 서비스 사용 가능상태를 체크합니다.
	 * 
	 * @param ctx            Activity
	 * @param TAG         VIP 만료여부를 체크하는 위치입니다.
	 * @return  true - VIP 서비스 사용이능, false - VIP 서비스 사용 불가능 (이전에 VIP 서비스를 사용한 적이 없음)
	 */
	private static boolean isVipActive(Context ctx, String TAG) {
		boolean isActive = false;
		
		if (cachedVipInfo != null) {
			new StringBuilder().append(TAG).append("").append(cachedVipInfo.isVip);
			isActive = cachedVipInfo.isVip;
		} else {
			LoginInfo loginInfo = UserSession.getInstance().getLoginInfo(ctx);
			cachedVipInfo = VipInfo.fromVipPayInfo((loginInfo!=null)?loginInfo.getVipPayInfo():null);
			
			new StringBuilder().append(TAG).append("").append(cachedVipInfo.isVip);
			isActive = cachedVipInfo.isVip;
		}
		
		return isActive;
	}
	
	/**
	 * 구매정보를 세션에 적용합니다.
	 * 
	 * @param ctx
	 * @param cachedVipInfo  세션에 저장할 VIP 정보
	 */
	private static void saveVipData(Context ctx, VipInfo cachedVipInfo) {
		new StringBuilder("saveVipData: ").append(VipManager.cachedVipInfo);
		
		// Save
		LoginInfo loginInfo = UserSession.getInstance().getLoginInfo(ctx);
		if (loginInfo != null) {
			VipPayInfo vipPayInfo = loginInfo.getVipPayInfo();
			if (vipPayInfo != null) {
				vipPayInfo.setExpireDate("" + cachedVipInfo.expireDate);
				vipPayInfo.setIsVip("" + (cachedVipInfo.isVip ? "1" : "0" ));
				UserSession.getInstance().updateLoginInfo(ctx, loginInfo);
			}
		}
	}
	
	/**
	 * 지정된 간격(interval)이 지났으면 서버에서 VIP 유효기간을 가져와 세션에 반영합니다.
	 * 가져온 정보가 유효한 VIP이면 callback을 호출합니다.
	 * 
	 * @param ctx        Context
	 * @param interval   최소 요청 간격 (ms)
	 * @param callback   VIP 검증 성공시 호출되는 콜백 (null 가능)
	 */
	private static void fetchVipExpiration(final Context ctx, int interval, final VipCallback callback) {
		if (System.currentTimeMillis() - lastRequestTime < interval) {
			return;
		}
		lastRequestTime = System.currentTimeMillis();
		
		ApiRequests.newGetRequest(ctx, "vip/expiration").tag(ctx).execute(new ApiCallback<ApiResult<VipPayInfo>>(ApiResult.class) {

			@Override
			public final void onSuccess(ApiResult<VipPayInfo> result) {
				
				onValidateResult(result);
			}
			
			@Override
			public final void onFinish() {
				super.onFinish();
				 
			}
			
			private void onValidateResult(ApiResult<VipPayInfo> result) {
				if (result != null && result.getData() != null) {
					VipManager.cacheVipInfo(result.getData(), "validateCallback");
				} else {
					VipManager.cacheVipInfo((VipPayInfo)null, "validateCallback");
				}
				VipManager.saveVipData(ctx, VipManager.cachedVipInfo);
				
				if (isVipActive(ctx, "validateCallback") && !isVipExpired(ctx, "validateCallback")) {
					if (callback != null) {
						callback.onVipValidated();
					}
				}
			}
			
		});
		
	}
	
	// ---------------------------------------------------------------------------------- Nested Types
	
	final static class VipInfo {
		
		long     expireDate;
		boolean  isVip;
		
		private VipInfo() {}
		
		public static VipInfo fromVipPayInfo(VipPayInfo vipPayInfo) {
			VipInfo vipInfo = new VipInfo();
			if (vipPayInfo == null) {
				vipInfo.isVip = "1".equals("0");
				vipInfo.expireDate = 0L;
			} else {
				vipInfo.isVip = "1".equals(vipPayInfo.getIsVip());
				try {
					vipInfo.expireDate = Long.parseLong(vipPayInfo.getExpireDate());
				} catch (Exception ignored) {
					vipInfo.expireDate = 0L;
				}
			}
			return vipInfo;
		}
		
		@Override
		public final String toString() {
			return "VipInfo[" + this.isVip + "," + this.expireDate + "]";
		}
		
	}
	
	/**
	 * VIP 검증에 성공하면 호출되는 콜백입니다.
	 */
	public interface VipCallback {
		
		void onVipValidated();
	}
	
}
