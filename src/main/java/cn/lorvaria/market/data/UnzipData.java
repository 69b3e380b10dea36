/*
 * Extends AppData with an APK URL, an id, an appId and two int status fields that start at 0. Each
 * of the three constructors sets only part of this state.
 */
package cn.lorvaria.market.data;

public class UnzipData extends AppData {
    private String apkUrl;
    private int id;
    private int appId;
    private int state = 0;
    private int flag = 0; // 捕获安装、卸载状态

    public String getApkUrl() {
        return apkUrl;
    }

    public int getAppId() {
        return appId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getState(){
		return state;
	}
	
	public void setState(int state){
		this.state=state;
	}
	
	public int getId(){
		return this.id;
	}
	
	public void setId(int id){
		this.id=id;
	}
    
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    public void setAppId(int appId) {
    	this.appId = appId;
    }
    
    public UnzipData(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Stores jwId as id. apkUrl stays null, and appId, state and flag stay 0.
     */
    public UnzipData(int jwId, String appName) {
        this.id = jwId;
    }

	public UnzipData() {
	}
}
