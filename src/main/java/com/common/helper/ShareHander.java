/*
 * Shows the Umeng share board for one ShareItem and carries out the chosen action. openSharboard
 * adds custom buttons according to the item type and opens the board. A tap on a real platform
 * builds a web link from the item and shares it through ShareAction. A tap on a custom button is
 * passed to ShareListener as a CustomMedia. A successful platform share shows a toast and reports
 * the share to the server; the context must be an Activity because it is cast for ShareAction.
 */
package com.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zc.hbzy.R;

import java.util.HashMap;

/**
 * @description: 分享Hander
 */
public class ShareHander {
    private Context mContext;
    private ShareItem shareItem;
    private ShareListener listener;
    private int mType;

    /**
     * Only creates the handler; the board appears once openSharboard is called.
     */
    public static ShareHander openShare(Context context, ShareItem item, ShareListener listener){
        return new ShareHander(context,item,listener);
    }

    /**
     * 初始化获取分享控件
     * @param context
     */
    public ShareHander(Context context, ShareItem shareItem, ShareListener listener) {
        mContext = context;
        this.shareItem = shareItem;
        this.listener = listener;
    }

    public void releaseHander(){
        UMShareAPI.get(mContext).release();
    }

    /**
     * 打开分享list
     */
    public void openSharboard(){
        initShareboard();
    }

    public void shareResultWithActivity(int requestCode, int resultCode, Intent data){
        // Passes the host activity's result on to UMShareAPI for the share in progress.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    public interface ShareListener{
        void onResult(CustomMedia media);
    }



    private final String CustomFRIEND = "umeng_friend";
    private final String CustomREPORT = "umeng_favorite";
    private final String CustomFAVORITE = "umeng_favorite";
    public enum CustomMedia{FRIEND,REPORT,FAVORITE}

    private ShareBoardlistener shareBoardlistener =  new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null platform means one of the custom buttons added in initShareboard was tapped.
            // Such taps are ignored when no listener was given.
            if (share_media == null) {
                if(listener==null)
                    return;
                CustomMedia result = CustomMedia.FRIEND;
                // The keyword set in addButton picks the result: "umeng_favorite" gives FAVORITE,
                // and any other keyword, such as "umeng_friend", stays FRIEND.
                if (snsPlatform.mKeyword.equals(CustomFAVORITE)) {
                    result= CustomMedia.FAVORITE;
                } else if (snsPlatform.mKeyword.equals(CustomFAVORITE)) {
                    result =CustomMedia.REPORT;
                }
                listener.onResult(result);
            } else {
                UMImage thumb;
                // An empty image URL falls back to the app icon as the thumbnail.
                if(Utils.isTextEmptyNull(shareItem.getImageUrl())){
                    thumb = new UMImage(mContext, R.drawable.app_ico);
                }else {
                    thumb = new UMImage(mContext, shareItem.getImageUrl());
                }
                UMWeb web = new UMWeb(shareItem.getUrl());
                web.setTitle(shareItem.getTitle());//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(shareItem.getContent());//描述
                // The link is the item's url, which ShareItem has already built, with the client
                // code added where its rules call for it.
                new ShareAction((Activity) mContext).setPlatform(share_media)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        }
    } ;

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful share is reported to the server; errors and cancels just show a
            // toast.
            ToastUtils.showShort(mContext.getString(R.string.share_succeed));
            shareOutstation();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShort(mContext.getString(R.string.share_error) + t.getMessage());
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showShort(R.string.share_user_cancel);
        }

    };


    /**
     * 分享控制面板
     */
    private void initShareboard() {
        ShareBoardConfig config = new ShareBoardConfig();
        // The board is shown without its title and page indicator.
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        ShareAction shareAction = new ShareAction((Activity) mContext);

        // Services and Integral items get a friend button, while Post and Infomation items get
        // favorite and friend; any other type gets no custom button. The second argument is the
        // keyword the click listener matches on.
        switch (shareItem.getType()){
            case Share_Services:
            case Share_Integral:
                shareAction.addButton(mContext.getString(R.string.umeng_friend),"umeng_friend", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
                break;
            case Share_Post:
            case Share_Infomation:
                shareAction.addButton(mContext.getString(R.string.umeng_favorite),"umeng_favorite", "umeng_socialize_collection_on", "umeng_socialize_collection_on");
                shareAction.addButton(mContext.getString(R.string.umeng_friend),"umeng_friend", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
                break;
        }

        shareAction.setShareboardclickCallback(shareBoardlistener);
        shareAction.open(config);
    }

    private void shareOutstation() {
        HashMap<String,Object> params = new HashMap<>();
        // Reports the share with operation 5 and the item's ShareType as the resource type. The
        // null callback means the server response is not handled here.
        params.put("operation",5);
        params.put("resourceType",shareItem.getType());
        params.put("resourceId",shareItem.getResourceId());
        params.put("XPS-ClientCode","hbzy");

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserShare,params,null);
    }

}
