/*
 * Request types. Each constant's name with the leading "TaskOrMethod_" removed is the server
 * method that is called.
 */
package com.common.http;

/**
 * @Description: 请求类型，名称即服务器方法名（见 InterfaceNameHandler）
 */
public enum TaskType {
    /**
     * Every constant must begin with the 13-character prefix "TaskOrMethod_". A shorter name makes
     * the substring call throw, and a name without the prefix yields a wrong method name.
     */
    TaskOrMethod_ApiCheckRealName, TaskOrMethod_ApiEnrollist, TaskOrMethod_ApiGetEnrol, TaskOrMethod_ApiGetStudentInfo,
    TaskOrMethod_ApiSaveStudentInfo, TaskOrMethod_AppmenubarGetAppMenuBar, TaskOrMethod_BingThirdId,
    TaskOrMethod_CancelOrders, TaskOrMethod_CancelUpdateOrderGoods, TaskOrMethod_CheckThirdId,
    /**
     * Inner underscores are kept: TaskOrMethod_Courseware_Detail maps to "Courseware_Detail", and
     * TaskOrMethod_UserLogin maps to "UserLogin". Renaming a constant changes the server method
     * that is requested.
     */
    TaskOrMethod_Courseware_Detail, TaskOrMethod_Courseware_List, TaskOrMethod_CustomGoodsList,
    TaskOrMethod_DeleteOrders, TaskOrMethod_EnrolDormList, TaskOrMethod_EnrolDormSave, TaskOrMethod_FavoriteMallApply,
    TaskOrMethod_FavoriteMallList, TaskOrMethod_GetHotShopTypeList, TaskOrMethod_GetPayTypeParams, TaskOrMethod_GetWay,
    TaskOrMethod_GoodsGoodsData, TaskOrMethod_GoodsListGoods, TaskOrMethod_GoodsTypeListGoodsType,
    TaskOrMethod_Goods_GoodsEvaluate, TaskOrMethod_GroupBuyingConfirmOrder, TaskOrMethod_GroupBuyingEvaluateOrders,
    TaskOrMethod_GroupBuyingGetActivityList, TaskOrMethod_GroupBuyingGetBuyingCode,
    TaskOrMethod_GroupBuyingGetGoodsInfo, TaskOrMethod_GroupBuyingGetOrderInfo,
    TaskOrMethod_GroupBuyingGetPayTypeParams, TaskOrMethod_GroupBuyingGoodsEvaluate, TaskOrMethod_GroupBuyingListOrder,
    /**
     * DataLoader uses these constants as map keys, so at most one tracked task exists per constant
     * at any time.
     */
    TaskOrMethod_GroupBuyingOrderIsExist, TaskOrMethod_GroupBuyingSaveNewOrder, TaskOrMethod_HotRecommendlistGoods,
    TaskOrMethod_MallHomeHome, TaskOrMethod_OnlineExam_OnlineExamInfos, TaskOrMethod_OnlineExam_OnlineExamSubmit,
    TaskOrMethod_OnlineTeach_ChangeLikes, TaskOrMethod_OnlineTechInfo, TaskOrMethod_OnlineTechList,
    TaskOrMethod_OrdersEvaluateOrders, TaskOrMethod_OrdersListOrders, TaskOrMethod_OrdersSaveNewOrders,
    TaskOrMethod_OrdersSaveOrders, TaskOrMethod_OrdersUpdateOrderStatus, TaskOrMethod_SettingGetDictionary,
    /**
     * TaskOrMethod_SettingsGet is requested at application start with no params and no listener.
     */
    TaskOrMethod_SettingsGet, TaskOrMethod_ShopAndOrdersRemindOrders, TaskOrMethod_ShopListShop,
    TaskOrMethod_ShopShopData, TaskOrMethod_Shop_ListShopType, TaskOrMethod_ShoppingCarCheckGoods,
    TaskOrMethod_ShoppingCarDelShoppingCar, TaskOrMethod_ShoppingCarListShoppingCar,
    TaskOrMethod_ShoppingCarSaveShoppingCar, TaskOrMethod_Teachingcenter_OnlineExamList, TaskOrMethod_UpdataOrderGoods,
    TaskOrMethod_UserAddressDelUserAddress, TaskOrMethod_UserAddressListUserAddress,
    TaskOrMethod_UserAddressSaveUserAddress, TaskOrMethod_UserAddressUpdateUserAddress, TaskOrMethod_UserGetUser,
    TaskOrMethod_UserLogin, TaskOrMethod_UserLogout, TaskOrMethod_UserOrdersCount, TaskOrMethod_UserShare,
    TaskOrMethod_UserUntreated, TaskOrMethod_UserRegister, TaskOrMethod_UserResetPassword
}
