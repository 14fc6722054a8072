/*
 * Holds what is shared (type, title, text, thumbnail and resource ids) and derives the target URL
 * from them. The constructor and setResource both run getShareTargetUrl, so the URL follows the
 * type and the latest resource ids. setUrl stores a URL exactly as given.
 */
package com.common.helper;

import com.common.http.DataLoader;
import com.frame_module.model.Configs;

import org.json.JSONObject;

/**
 * @description: 分享对象
 */
public class ShareItem {
    private ShareType type;
    private String resourceId;
    private String resourceType;
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    public ShareItem(ShareType type,String title,String content,String imageUrl){
        this.type = type;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;


        getShareTargetUrl();
    }

    public void setResource(String resourceType,String resourceId){
        this.resourceType = resourceType;
        this.resourceId = resourceId;

        // Setting the resource derives the URL again; the client code is not added a second time.
        getShareTargetUrl();
    }

    public void setType(ShareType type) {
        this.type = type;
    }

    public ShareType getType(){
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        // A null title falls back to a fixed default, and getContent does the same for the
        // description.
        return title==null?"你好！示例校园":title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content==null?"点击查看详情":content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getResourceId() {
        return resourceId;
    }

    private void getShareTargetUrl(){
        switch (type){
            case Share_APP:
            case Share_AboutHS:{
                JSONObject settingConfig = DataLoader.getInstance().getSettingConfig();
                // App and about items use the download URL from the server setting config. When
                // the config or key is missing, url keeps its previous value.
                if(settingConfig !=null && settingConfig.has("android_download_url")){
                    url = settingConfig.optString("android_download_url");
                }
                break;
            }
            default:
                // Integral, invoice and URL items keep a url set through setUrl. Every other type
                // is built from the resource ids; these are still null when this runs from the
                // constructor, so they appear as the text "null".
                if(type == ShareType.Share_Integral || type == ShareType.Share_Electronic_Invoice || type == ShareType.Share_URL){
                    // url is kept as it is
                }else {
                    // For resource type "post" and id "42" this gives Configs.ShareTargetUrl
                    // followed by "resourceType=post&resourceId=42", and the step below then adds
                    // "&XPS-ClientCode=hbzy".
                    url   = Configs.ShareTargetUrl + "resourceType=" + resourceType + "&resourceId=" + resourceId;
                }
                break;
        }

        // The client code is appended once, except for invoices and while there is no url.
        if(type!=ShareType.Share_Electronic_Invoice && url != null && !url.contains("&XPS-ClientCode=")) {
            url += "&XPS-ClientCode=" + "hbzy";
        }
    }

    /**
     * The type selects both how getShareTargetUrl builds the link and which custom buttons
     * ShareHander shows.
     */
    public enum ShareType{
        Share_APP,Share_Post,Share_Infomation,Share_Services,Share_GroupBuying,Share_AboutHS,/*关于*/Share_Integral,/*分享获得积分*/
        Share_URL,Share_Electronic_Invoice/*开电子发票分享*/
    }

}
