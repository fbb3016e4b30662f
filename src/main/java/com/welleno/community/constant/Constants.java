/*
 * Holds the app's shared configuration: image-size limits and image suffix strings, the numeric
 * codes that the server and client exchange for categories, states and types, label tables for
 * trade condition and family relation, and the full set of server endpoint addresses. Every
 * endpoint is built by string concatenation from Base, which is read from the "welleno.base"
 * system property when the class initializes, or from BaseUrl, which appends "/api" to Base. Code
 * lists are grouped as nested interfaces whose fields are implicitly public static final. The
 * helper methods build a fresh collection on each call, so callers may change what they get back
 * without affecting anyone else.
 */
package com.welleno.community.constant;

import com.welleno.community.pojo.CommonObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members shown are static, so nothing here needs an instance.
 */
public class Constants {


	/**
	 * Image suffix strings are kept verbatim; ActivityImgParam, PreVidewImgParam and HEAD_PARAM
	 * each begin with "@" and end in ".jpg".
	 */
	public static final String ActivityImgParam = "@640w_480h_1e_1c_75Q.jpg";

	public static final String PreVidewImgParam = "@640w_75Q.jpg";

	/** 缩减后的图片宽跟高 */
	public static final int MAX_HEIGHT = 1000;
	public static final int MAX_WIDTH = 640;
	/**
	 * MAX_PIC_NUM is a plain count, 9, independent of the two pixel limits above.
	 */
	public static final int MAX_PIC_NUM = 9;

	public static final String HEAD_PARAM = "@300w_300h_1e_1c_75Q.jpg";

    /**
     * Debug is a final Boolean set to false, so the ternary on the next line always picks its
     * second default address, and setting it to true selects the first. Either default matters
     * only when the "welleno.base" property is absent, because System.getProperty returns the
     * property's value whenever one is set.
     */
    public static final Boolean Debug = false;
	/**
	 * Base is public and not final. BaseUrl and Share are computed from it once, during class
	 * initialization, so reassigning Base later leaves them unchanged. The ServerURL fields are
	 * computed when that interface is first initialized, which can happen later than Constants
	 * itself.
	 */
	public static String Base = System.getProperty("welleno.base", Debug ? "https://203.0.113.10:9090" : "https://203.0.113.20:8888");
	public static String BaseUrl = Base + "/api";
	/**
	 * Share ends with "userId=", so callers append the user id directly to it; unlike Base and
	 * BaseUrl it is final.
	 */
	public static final String Share = Base+"/go/comment?userId=";
	/**
	 * The page size is a mutable static int shared by the whole process, so any assignment changes
	 * it for every later reader.
	 */
	public static int COMMON_PAGESIZE = 11 ;
	/**
	 * The two thresholds are boxed Integers, 200000 and 1000000, with the larger five times the
	 * smaller.
	 */
	public static final Integer MIN_IMAGE_SIZE = 200000;
	public static final Integer MIN_IMAGE_SIZE_BIG = 1000000;
	
	/**
	 * Category codes run 0 to 3 with HELP at 0 and SHARE at 1. COMMENT_TYPE and PRAISE_TYPE below
	 * start at 1 instead, with SHARE first and HELP at 3, so a category code cannot stand in for a
	 * comment or praise type.
	 */
	public interface CATEGORY_TYPE{
		int HELP = 0 ;
		int SHARE = 1 ;
		int SECOND = 2 ;
		int CONSULT = 3 ;
	}
	
	
	public interface VERIFY_TYPE{
		int DEFALUT = 0 ;
	    int VERIFY = 1 ;
	}
	
	/**
	 * COMMENT_TYPE and PRAISE_TYPE use identical values 1 to 4 for the same four names, so a
	 * content kind has the same number for comments and praises.
	 */
	public interface COMMENT_TYPE{
		int SHARE = 1 ;
		int DYNAMIC = 2 ;
		int HELP = 3 ;
		int MARKET = 4 ;
	}
	
	public interface PRAISE_TYPE{
		int SHARE = 1 ;
		int DYNAMIC = 2 ;
		int HELP = 3 ;
		int MARKET = 4 ;
	}
	
	/**
	 * HELP_ORDER has only the time ordering, while MARKET_ORDER adds PRICE = 1; both use 0 for
	 * time.
	 */
	public interface HELP_ORDER{
		int TIME =0;
	}
	
	//订单类型   0 时间 1 价格 
	public interface MARKET_ORDER{
		int TIME =0;
		int PRICE = 1 ;
	}
	//买卖状态 0 在卖 1 已售	
	public interface TRADE_STATE{
		int ONSELL =0;
		int SELLED = 1 ;
	}
	public interface HELP_TYPE{
		int COMMON =0;
		int COMPLAIN = 1 ;
	}
	
	public interface HELP_STATE{
		int NOSOLVE = 0 ;
		int YESSOLVE = 1 ;
	}
	
	public interface CIRCLE_TYPE{
		int PUBLIC = 0 ;
		int PRIVATE = 1 ;
	}
	
	/**
	 * HOUSE_STATE has three values, 0 to 2, unlike the two-valued flags around it.
	 */
	public interface HOUSE_STATE{
		int ING = 0 ;
		int VERIFIED = 1 ;
		int FALURE = 2 ;
	}
	public interface OPEN_NUM{
		int VEDIO = 10;
		int AUDIO = 10 ;
	}
	public interface IS_TOP{
		int NOT = 0;
		int YES = 1 ;
	}
	public interface CHOOSE_TYPE{
		int BUILDING = 0;
		int FLOOR = 1 ;
		int RELATIVE = 2 ;
	}
	public interface IS_ISTABLISH{
		int NOT = 0;
		int YES = 1 ;
	}
    /** 缴费类型 0:物业费;1:停车费; */
	public interface PAY_TYPE{
		int PROPERTY = 0;
		int STOP_CAR = 1 ;
		/**
		 * WATER adds a third payment code, 2, beyond the two listed in the comment above.
		 */
		int WATER = 2 ;
	}
	public interface FAMILY_RELATIVE_STR{
		/**
		 * Each label here is paired with its FAMILY_RELATIVE code only through
		 * FAMILY_RELATIVE_LIST; PARENT_STR goes with code 1.
		 */
		String OWENER_STR = "业主";
		String RENTER_STR = "租客";
		String PARENT_STR = "亲戚";
		String QITA_STR = "其他";
	}
	/** 家人关系 0:业主;1:亲戚;2:租客;3:其他; */
	public interface FAMILY_RELATIVE{
		/**
		 * Codes are not in declaration order: PARENT is 1 and RENTER is 2, matching the comment
		 * above. FAMILY_RELATIVE_LIST depends on these numbers, not on the order of the fields.
		 */
		int OWENER =0;
		int RENTER = 2 ;
		int PARENT = 1 ;
		int QITA = 3 ;
	}
	/** 性别 0：男，1：女，2：未知  */
	public interface USER_SEX{
		int MAN = 0;
		int WOMAN =1;
		int UNKNOWN=2;
	}
	/** 新旧程度 0全新1 9.5,2 9成 ,3 8成以下*/
	public interface TRADE_STR{
		/**
		 * TRADE_MAP, TRADE_LIST and NEW_OLD_LIST repeat these four strings as literals, so
		 * changing a label means editing each of those places.
		 */
		String NEW_STR = "全新";
		String NEWONE_STR = "9.5成新";
		String NEWTWO_STR = "9成新";
		String NEWTHREE_STR = "8成以下";
	}
	public interface TRADE_LEVEL{
		int NEW =0;
		int NEWONE = 1 ;
		int NEWTWO = 2 ;
		int NEWTHREE = 3 ;
	}


	/**
	 * CLIENT_ID is a mutable static that runtime code can assign; nothing in this class reads it.
	 */
	public static String CLIENT_ID = "";
	
	/**
	 * Builds a new HashMap on each call, keyed by TRADE_LEVEL code. For example,
	 * TRADE_MAP().get(TRADE_LEVEL.NEWTWO) looks up key 2 and returns the third label, and a code
	 * outside 0 to 3 returns null.
	 */
	public static HashMap<Integer,String> TRADE_MAP(){
		HashMap<Integer,String> TRADE_MAP = new HashMap<Integer, String>();
		TRADE_MAP.put(TRADE_LEVEL.NEW,"全新");
		TRADE_MAP.put(TRADE_LEVEL.NEWONE,"9.5成新");
		TRADE_MAP.put(TRADE_LEVEL.NEWTWO,"9成新");
		TRADE_MAP.put(TRADE_LEVEL.NEWTHREE,"8成以下");
		return TRADE_MAP;
	};

	public static List<String> TRADE_LIST(){
		List<String> TRADE_LIST = new ArrayList<String>();
		// add(index, value) with the index equal to the current size appends, so these four calls
		// fill indexes 0 to 3 in order. An index past the size would throw
		// IndexOutOfBoundsException. As a result, the list index equals the TRADE_LEVEL code.
		TRADE_LIST.add(0,"全新");
		TRADE_LIST.add(1,"9.5成新");
		TRADE_LIST.add(2,"9成新");
		TRADE_LIST.add(3,"8成以下");
		return TRADE_LIST;
	};

	/**
	 * Returns the same four labels as TRADE_LIST in the same order, using plain add. Marking a
	 * static method final only stops a subclass from hiding it.
	 */
	public static final List<String> NEW_OLD_LIST() {
		List<String> list = new ArrayList<String>();
		list.add("全新");
		list.add("9.5成新");
		list.add("9成新");
		list.add("8成以下");

		return list;
		
	};
	

	/**
	 * Adds entries in code order 0, 1, 2, 3 (OWENER, PARENT, RENTER, QITA), so list.get(i) holds
	 * code i; for example, index 2 yields RENTER with code 2. A new list is built on each call.
	 */
	public static List<CommonObj> FAMILY_RELATIVE_LIST(){
		List<CommonObj> list = new ArrayList<CommonObj>();
		CommonObj obj1 =new CommonObj(FAMILY_RELATIVE.OWENER,FAMILY_RELATIVE_STR.OWENER_STR) ;
		CommonObj obj2 =new CommonObj(FAMILY_RELATIVE.PARENT,FAMILY_RELATIVE_STR.PARENT_STR) ;
		CommonObj obj3 =new CommonObj(FAMILY_RELATIVE.RENTER,FAMILY_RELATIVE_STR.RENTER_STR) ;
		CommonObj obj4 =new CommonObj(FAMILY_RELATIVE.QITA,FAMILY_RELATIVE_STR.QITA_STR) ;
		list.add(obj1);
		list.add(obj2);
		list.add(obj3);
		list.add(obj4);		
		return list;
		
	};


	public interface ServerURL {
		/**
		 * The two upload endpoints and the two ALIPAY addresses are built on Base rather than
		 * BaseUrl. The ALIPAY paths therefore spell out "/api" themselves, while the uploads sit
		 * outside it.
		 */
		public final static String uploadFile = Base + "/ajaxfileupload";
		public final static String uploadFileBatch = Base + "/ajaxfileupload/batch";

		public final static String ALIPAY_NOTIFY = Base + "/api/bill/payALI";
		public final static String ALIPAY_BILLPAY = Base + "/api/bill/billPay";

				/** 登录 */
		public final static String login = BaseUrl +"/user/login";

		/**
		 * This endpoint and those after it are built on BaseUrl, so each sits under "/api" and
		 * follows any value Base had when ServerURL was initialized.
		 */
		public final static String getUserDetail = BaseUrl +"/user/user-details";

		// 获取微信支付的订单号
		public final static String weChatPay = BaseUrl + "/wxpay/weixin-pay";


		/**
		 * The code request and the push-token update share the "/user" module with login and
		 * registration.
		 */
		public final static String sendtestcode = BaseUrl +"/user/getcode";

		public final static String updpushToken = BaseUrl +"/user/update-push-token";



		/** 注册 */
		public final static String register = BaseUrl + "/user/register";
		/** 忘记密码 */
		public final static String findpwd = BaseUrl + "/user/forget-password";

		/** 修改个人信息 */
		public final static String modifyInfo = BaseUrl + "/user/modify-info";
		/** 修改个人头像 */
		public final static String modifyHead = BaseUrl + "/user/editPic";
		/** 修改密码 */
		public final static String modifyPwd = BaseUrl + "/user/modify-password";
        /* 家人列表*/
		public final static String familylist = BaseUrl + "/family/myfamily-list";
		/* 删除家人帐号*/
		public final static String delfamilyUser = BaseUrl + "/family/remove-member";
		/** 账单列表*/
		public final static String billList = BaseUrl + "/bill/bill-list";
		/** 账单列表*/
		public final static String billedList = BaseUrl + "/bill/pay-bill-list";

		/** 账单列表*/
		public final static String billNoPay = BaseUrl + "/bill/get-bill-list";
        /** 账单合并支付*/
        public final static String billAllPay = BaseUrl + "/bill/amalgamatePay";
		/** 获取小区*/
		public final static String arealist = BaseUrl + "/user/list-area";
		/** 获取城市*/
		public final static String citylist = BaseUrl + "/user/list-city";
		/** 获取楼号*/
		public final static String floorlist = BaseUrl + "/user/list-building";
		/** 获取房号*/
		public final static String roomlist = BaseUrl + "/user/list-room";
        /** 获取设备列表*/
        public final static String machineList = BaseUrl + "/equipment/get-machine-list";


        /** 提交认证*/
		public final static String submitverify = BaseUrl +"/authentic/new-authentic";
		/** 新闻详情*/
		public final static String newsDetail = BaseUrl + "/news/news-detail";
		/** 用户头条消息列表*/
		public final static String newslist = BaseUrl + "/news/news-list";

		/**获取通知列表*/
        public final static String noticelist = BaseUrl + "/message/get-list";
		/**消息已读*/
		public final static String changeNoRead = BaseUrl + "/message/check-readed";
		/**消息 未读总数*/
		public final static String noReadCount = BaseUrl + "/message/get-count";

		/**获取设备列表 */
		public final static String equimentlist = BaseUrl + "/equipment/get-list";

		/**我的认证列表 */
		public final static String myAuthenticlist = BaseUrl + "/authentic/get-list";

		/**我认证的房间 */
		public final static String myAuthenticedlist = BaseUrl + "/authentic/authenticted-list";

        /**改变默认房号 */
        public final  static String changeDefaultHouse = BaseUrl + "/authentic/change-default-room";
		/**获取拨打转移电话 */
		public final static String callTransferList = BaseUrl + "/equipment/get-dial-account";

		/**修改转移电话*/
		public final static String setCallTransfer =  BaseUrl + "/equipment/modify-dial-config";


		/** 评论点赞 -- 新增点赞 */
		public final static String newPraise = BaseUrl + "/praise/new-praise";

		/**发表评论 */
		public final static String publishComment = BaseUrl + "/comment/new-comment";

		/** 评论点赞 -- 取消点赞 */
		public final static String cancelPraise = BaseUrl + "/praise/cancel-praise";

		/** 分享功能 -- 分享类别 */
		public final static String categorylist = BaseUrl + "/commen/category-list";

		/**  我的分享列表 */
		public final static String mysharelist = BaseUrl + "/share/my-share-list";

		/** 分享列表 */
		public final static String sharelist = BaseUrl + "/share/share-list";

		
		
		/** 分享详情 */
		public final static String sharedetail = BaseUrl + "/share/share-detail";

		/**
		 * Comment and praise lists for shares live under the comment and praise modules rather
		 * than under "/share", the same as the lists for trade, help and circle content.
		 */
		public final static String shareCommentlist = BaseUrl + "/comment/share-list";

		/** 分享点赞列表 */
		public final static String sharePraiselist = BaseUrl + "/praise/share-list";
		
		/**
		 * Creating and deleting a share use separate endpoints under "/share".
		 */
		public final static String newshare = BaseUrl + "/share/new-share";
		
		public final static String deleteshare = BaseUrl + "/share/del-share";


		/** 快件推荐 */
		public final static String desirableex = BaseUrl +"/list-desirable-express";
		/** 快件派件历史*/
		public final static String expresshis = BaseUrl +"/list-express-history";
		/** 快件详情 */
		public final static String expressDetail = BaseUrl +"/expressDetail";

		
		
		/** 买卖 我的买卖列表*/
		public final static String mymarketlist = BaseUrl +"/trade/my-trade-list";

		/** 买卖列表*/
		public final static String marketlist = BaseUrl +"/trade/trade-list";

		/** 买卖详情*/
		public final static String marketdetail = BaseUrl +"/trade/trade-detail";

		/** 买卖一 评论列表*/
		public final static String tradecommentlist = BaseUrl +"/comment/trade-list";

		/** 买卖一 点赞列表*/
		public final static String tradepraiselist = BaseUrl +"/praise/trade-list";

		/** 买卖 新增买卖*/
		public final static String newtrade = BaseUrl +"/trade/new-trade";

		/** 买卖 删除买卖*/
		public final static String delTrade = BaseUrl +"/trade/del-trade";

		/**买卖 切换买卖状态*/
		public final static String updateTradeState = BaseUrl +"/trade/update-state";
		
		/** 求助 我的列表*/
		public final static String myhelplist = BaseUrl +"/help/my-help-list";

		/** 求助 列表*/
		public final static String helplist = BaseUrl +"/help/help-list";

		/** 求助 详情*/
		public final static String helpdetail = BaseUrl +"/help/help-detail";

		/** 求助 删除求助*/
		public final static String delHelp = BaseUrl +"/help/del-help";

		/** 求助 修改切换求助状态*/
		public final static String updateHelpState = BaseUrl +"/help/update-state";

		/** 求助 求助评论列表*/
		public final static String helpcommentlist = BaseUrl +"/comment/help-list";

		/** 求助 求助点赞列表*/
		public final static String helppraiselist = BaseUrl +"/praise/help-list";

		/** 求助 新增求助 */
		public final static String newhelp = BaseUrl +"/help/new-help";

		/** 获取楼宇下的门禁设备 */
		public final static String buildsip = BaseUrl +"/user/getBuildingEquipment";

		/** 动态-评论列表 */
		public final static String circlecomment = BaseUrl +"/comment/circle-list";

		/** 圈子-通过加入申请 */
		public final static String passjoin = BaseUrl +"/circle/pass-through";

		/** 圈子-踢出成员 */
		public final static String tichu = BaseUrl +"/circle/culling";

		/** 圈子-拒绝加入申请 */
		public final static String refuse = BaseUrl +"/circle/refuse";

		/** 动态-点赞列表  */
		public final static String circlepraise = BaseUrl +"/praise/circle-list";

		/** 动态-发布动态  */
		public final static String circlepublish = BaseUrl +"/circle/new-content";

		/** 动态-删除动态  */
		public final static String deletecircle = BaseUrl +"/circle/del-content";
		
		/** 动态-主页  */
		public final static String circlenote = BaseUrl +"/circle/content-list";
		
		/** 动态-论坛详情  */
		public final static String circledetailcontent = BaseUrl +"/circle/content-detail";
		
		/** 动态-加入圈子   */
		public final static String joincircle = BaseUrl +"/circle/join";


		/** 动态-圈子详情*/
		public final static String circledetail = BaseUrl +"/circle/circle-detail";

		/** 动态-退出圈子*/
		public final static String quitcircle = BaseUrl +"/circle/quit";

		/** 动态-我加入的圈子*/
		public final static String othercircle = BaseUrl +"/circle/my-join-circle";

		/** 动态-新建圈子*/
		public final static String newcircle = BaseUrl +"/circle/new-circle";

		/** 动态-我的圈子*/
		public final static String mycircle = BaseUrl +"/circle/search-my-circle";

		/** 动态-搜索圈子*/
		public final static String searchcircle = BaseUrl +"/circle/search-all-circle";
		
		/** 动态-圈子用户列表 */
		public final static String circlemember = BaseUrl +"/circle/member-list";
		
		/** 门禁-开门记录*  */
		public final static String opendoorrecord = BaseUrl +"/equipment/open-door-record";

		 /** 版本更新*  */
		public final static String getversion = BaseUrl +"/user/android-version";
		 /** 远程开门*  */
		public final static String gprsOpenUrl = BaseUrl + "/equipment/open-door";




		 /** 我的评论 刪除评论*  */
		public final static String delComment = BaseUrl + "/comment/del-mycomment";

        /** 通过sip号 获取小区名*  */
        public final static String getNameBySip = BaseUrl + "/equipment/get-name-by-sipact";



		/**
		 * The image address comes from the "welleno.img" system property, with a fixed default. It
		 * does not use Base, so changing Base does not move it.
		 */
		public final static String IMG_ACCESS_URL = System.getProperty("welleno.img", "http://img.test.example/app/images/");
	}

	/**
	 * A broadcast name whose string value equals its field name.
	 */
	public interface BroadCase_Constants{
		String updateShare = "updateShare";
	}
}
