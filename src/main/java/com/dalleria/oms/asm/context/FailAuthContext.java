package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonConfig;

public class FailAuthContext {
    
    private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
    
    /**
     * command
     */
    private String command;
    
    /**
     * job
     */
    private String job;
	
    /**
     * trId
     */
    private String trId;
    
    /**
     * aaid
     */
    private String aaid;
    
    /**
     * deviceMac
     */
    private String deviceMac;
    
    /**
     * packageNm
     */
    private String packageNm;
    
    /**
     * 결과 코드
     */
    private int resultCode;
    
    /**
     * 결과 메시지
     */
    private String resultMsg;
    
    /**
     * reflectFlag
     */
    private String reflectFlag;
    
    /**
     * 생성자.
     */
    public FailAuthContext() {
        command = COMMAND_FAILAUTH;
    }
	
    /**
     * aaid를 반환한다.
     *
     * @return aaid
     */
    public String getAaid() {
        return aaid;
    }
    /**
     * command를 반환한다.
     *
     * @return command
     */
    public String getCommand() {
        return command;
    }
    /**
     * DeviceMac를 반환한다.
     *
     * @return DeviceMac
     */
    public String getDeviceMac() {
        return deviceMac;
    }
    /**
     * job를 반환한다.
     * 
     * @return job
     */
    public String getJob() {
        return job;
    }
    /**
     * PackageNm를 반환한다.
     *
     * @return packageNm
     */
    public String getPackageNm() {
        return packageNm;
    }
    /**
     * ReflectFlag를 반환한다.
     *
     * @return ReflectFlag
     */
    public String getReflectFlag() {
        return reflectFlag;
    }
    /**
     * ResultCode를 반환한다.
     *
     * @return ResultCode
     */
    public int getResultCode() {
        return resultCode;
    }
    /**
     * ResultMsg를 반환한다.
     *
     * @return ResultMsg
     */
    public String getResultMsg() {
        return resultMsg;
    }
    /**
     * TrId를 반환한다.
     *
     * @return trId 
     */
    public String getTrId() {
        return trId;
    }
    /**
     * aaid를 설정한다.
     *
     * @param aaid
     *            aaid
     */
    public void setAaid(String aaid) {
        this.aaid = aaid;
    }
    /**
     * DeviceMac를 설정한다.
     *
     * @param deviceMac
     *            DeviceMac
     */
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
    
    /**
     * job을 설정한다.
     *
     * @param job
     *            job
     */
    public void setJob(String job) {
        this.job = job;
    }
    /**
     * PackageNm를 설정한다.
     *
     * @param packageNm
     *            PackageNm
     */
    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }
    /**
     * ReflectFlag를 설정한다.
     *
     * @param reflectFlag
     *            ReflectFlag
     */
    public void setReflectFlag(String reflectFlag) {
        this.reflectFlag = reflectFlag;
    }
    /**
     * ResultCode를 설정한다.
     *
     * @param resultCode
     *            ResultCode
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
    /**
     * ResultMsg를 설정한다.
     *
     * @param resultMsg
     *            ResultMsg
     */
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
    /**
     * TrId를 설정한다.
     *
     * @param trId
     *            trId
     */
    public void setTrId(String trId) {
        this.trId = trId;
    }
    /**
     * FailAuthContext를 JSON으로 반환한다.
     *
     * @return FailAuth String
     */
    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }
}
