package com.telsarix.v3mobileplus.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * V3Mobile+에서 발생되는 이벤트를 전달받기 위한 인터페이스.
 */
public interface IV3MobileRemoteCallBack extends IInterface{
    /**
     * 요청한 업무가 종료되었을 때 호출됩니다.
     * @param resultCode 요청한 업무에 대한 결과 코드.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackCommand(int resultCode) throws RemoteException;

    /**
     * 악성코드 탐지에 대한 처리 결과를 전달받습니다.
     * @param listMDInfos 악성코드 탐지 결과를 포함한 DetectedMalwareInfo 객체 리스트.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackMalwareDetection(List<DetectedMalwareInfo> listMDInfos) throws RemoteException;

    /**
     * 위협 어플리케이션에 대한 처리 결과를 전달받습니다.
     * @param threatAppData 위협 데이터를 포함한 String.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackThreatAppData(String threatAppData) throws RemoteException;

    /**
     * 패키지별 위협 어플리케이션 스캔 결과를 전달받습니다.
     * @param packageName 위협 데이터를 검색한 패키지 이름.
     * @param threatAppData 위협 데이터를 포함한 String.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackThreatAppScanData(String packageName, String threatAppData) throws RemoteException;

    /**
     * 루팅검사 결과를 전달받습니다.
     * @param rootCheckScanData 루팅검사 결과에 대한 정보를 포함한 문자열.
     * @param remainingScanInterval 다음 루팅검사 시작까지 남은 검사 간격 시간.
     * @param rootCheckNoticeResultBitFlag 루팅검사 결과 알림 플래그.
     * @param serviceName 서비스 이름.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackRootCheckScanData(String rootCheckScanData, int remainingScanInterval, int rootCheckNoticeResultBitFlag, String serviceName) throws RemoteException;

    /**
     * 서비스 기능의 상태 변화를 전달받습니다.
     * @param status 서비스 상태 값.
     * @param msg 상태에 대한 부가정보.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackPlusStatus(int status, String msg) throws RemoteException;

    /**
     * 약관 동의에 대한 처리 결과를 전달받습니다.
     * @param packageName 패키지 이름.
     * @throws RemoteException 원격 호출이 실패한 경우 발생합니다.
     */
    void remoteCallbackPolicyAgreement(String packageName) throws RemoteException;

    /**
     * Receiving side of the callback. A subclass implements the seven callbacks, and onTransact
     * decodes each parcel in the same field order that Proxy writes it.
     */
    abstract class Stub extends Binder implements IV3MobileRemoteCallBack{

        /**
         * Both processes must use this exact token. enforceInterface rejects any parcel whose
         * token differs, so renaming it cuts off existing peers.
         */
        private static final String DESCRIPTOR = "com.telsarix.v3mobileplus.interfaces.IV3MobileRemoteCallBack";

        /**
         * These codes are part of the wire contract with the other process. Renumbering or
         * reordering them routes calls to the wrong method. They start at 1, the value of
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_remoteCallbackCommand = 1;
        static final int TRANSACTION_remoteCallbackMalwareDetection = 2;
        static final int TRANSACTION_remoteCallbackThreatAppData = 3;
        static final int TRANSACTION_remoteCallbackThreatAppScanData = 4;
        static final int TRANSACTION_remoteCallbackRootCheckScanData = 5;
        static final int TRANSACTION_remoteCallbackPlusStatus = 6;
        static final int TRANSACTION_remoteCallbackPolicyAgreement = 7;


        public Stub(){
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it
            // in-process, so asInterface hands back the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself for a same-process binder. Any
         * other binder is wrapped in a Proxy that marshals each call.
         */
        public static IV3MobileRemoteCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IV3MobileRemoteCallBack))) {
                return ((IV3MobileRemoteCallBack) iin);
            }
            return new IV3MobileRemoteCallBack.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers the framework's descriptor query without touching the data parcel.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_remoteCallbackCommand:{
                    // The token must be consumed before any argument, or every later read is
                    // shifted. A mismatch throws SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    remoteCallbackCommand(data.readInt());
                    return true;
                }
                case TRANSACTION_remoteCallbackMalwareDetection:{
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors writeTypedList on the sending side. A null list sent as length -1
                    // arrives here as null, so implementations must accept null.
                    remoteCallbackMalwareDetection(data.createTypedArrayList(DetectedMalwareInfo.CREATOR));
                    return true;
                }
                case TRANSACTION_remoteCallbackThreatAppData:{
                    data.enforceInterface(DESCRIPTOR);
                    remoteCallbackThreatAppData(data.readString());
                    return true;
                }
                case TRANSACTION_remoteCallbackThreatAppScanData:{
                    data.enforceInterface(DESCRIPTOR);
                    remoteCallbackThreatAppScanData(data.readString(), data.readString());
                    return true;
                }
                case TRANSACTION_remoteCallbackRootCheckScanData:{
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen in the order
                    // string, int, int, string. That order must stay identical to the writes in
                    // Proxy.
                    remoteCallbackRootCheckScanData(data.readString(), data.readInt(), data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_remoteCallbackPlusStatus:{
                    data.enforceInterface(DESCRIPTOR);
                    remoteCallbackPlusStatus(data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_remoteCallbackPolicyAgreement:{
                    data.enforceInterface(DESCRIPTOR);
                    remoteCallbackPolicyAgreement(data.readString());
                    return true;
                }
                default:{
                    // Unknown codes fall through to Binder's default handling, which returns
                    // false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Sending side. It serialises each call into a Parcel and passes it to the remote binder.
         */
        private static class Proxy implements IV3MobileRemoteCallBack {

            private  IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public void remoteCallbackCommand(int resultCode) throws RemoteException{
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    // Flag 1 is IBinder.FLAG_ONEWAY. transact returns without waiting, no reply
                    // parcel is used, and exceptions thrown by the receiver are not reported back.
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackCommand, data, null,1);
                } finally{
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void remoteCallbackMalwareDetection(List<DetectedMalwareInfo> detectedMalwareInfos) throws RemoteException{
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written with length -1, and the receiver then gets null
                    // rather than an empty list.
                    data.writeTypedList(detectedMalwareInfos);
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackMalwareDetection, data, null,1);
                } finally{
                    data.recycle();
                }
            }

            @Override
            public void remoteCallbackThreatAppData(String threatAppData) throws RemoteException{
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(threatAppData);
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackThreatAppData, data, null,1);
                } finally{
                    data.recycle();
                }
            }

            @Override
            public void remoteCallbackThreatAppScanData(String packageName, String threatAppData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(threatAppData);
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackThreatAppScanData, data, null,1);
                } finally{
                    data.recycle();
                }
            }

            @Override
            public void remoteCallbackRootCheckScanData(String rootCheckScanData, int remainingScanInterval, int rootCheckNoticeResultBitFlag, String serviceName) throws RemoteException{
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must match the reads in onTransact: string, int, int, string.
                    data.writeString(rootCheckScanData);
                    data.writeInt(remainingScanInterval);
                    data.writeInt(rootCheckNoticeResultBitFlag);
                    data.writeString(serviceName);
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackRootCheckScanData, data, null,1);
                } finally{
                    data.recycle();
                }
            }

            @Override
            public void remoteCallbackPlusStatus(int status, String msg) throws RemoteException{
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackPlusStatus, data, null,1);
                } finally{
                    data.recycle();
                }
            }

            @Override
            public void remoteCallbackPolicyAgreement(String packageName) throws RemoteException{
                Parcel data = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_remoteCallbackPolicyAgreement, data, null,1);
                } finally{
                    data.recycle();
                }
            }
        }
    }
}
