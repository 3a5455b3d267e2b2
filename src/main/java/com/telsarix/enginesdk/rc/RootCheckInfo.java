package com.telsarix.enginesdk.rc;

/** 
  * 루트가 탐지된 경우 해당 정보를 싸고 있는 객체입니다.
  */
public class RootCheckInfo {
    /**
     * Fields are package-private so that code in this package can fill them directly.
     */
    String description;
    
    int detectedType;
    int reason;
    int ruleID;

    /** 
      * 루트 정책이 발견된 경우 해당 설명이 담긴 description
      */
    public String getDescription() {
        return description;
    }

    /** 
      * 루트 정책이 발견된 경우의 탐지 유형
      */
    public int getDetectedType() {
        return detectedType;
    }

    /**
      * 탐지 사유(reason)
      */
    public int getReason() {
        return reason;
    }

    /**
      * 탐지된 Rule ID
     */
    public int getRuleID() {
        return ruleID;
    }
}
