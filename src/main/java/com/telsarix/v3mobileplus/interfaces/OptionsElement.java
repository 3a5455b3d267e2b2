package com.telsarix.v3mobileplus.interfaces;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * V3Mobile+ 요청시 사용되는 옵션 요소.
 * OptionsElement 클래스를 생성하기 위해 Builder 클래스를 통해 옵션값을 생성하거나 설정할 수 있습니다.
 */
public class OptionsElement implements Parcelable{

    /**
     * A field left unset by the Builder keeps its default: false, false, 0, 0 and -1.
     */
    boolean threatDeletedAppsOn;
    boolean exceptionAppsOn;
    int rootCheckScope = 0;
    int timeout = 0;
    int rootCheckInterval = -1;
    /**
     * Not written to the parcel. An instance created by CREATOR always has a null context.
     */
    Context context;
    private OptionsElement(Builder builder) {
        this.context = builder.getContext();
        this.threatDeletedAppsOn = builder.getExcludeDeletedApps();
        this.exceptionAppsOn = builder.getExcludeExceptionAppsOn();
        this.rootCheckScope = builder.getRootCheckScope();
        this.timeout = builder.getTimeOut();
        this.rootCheckInterval = builder.getRootCheckInterval();
    }

    protected OptionsElement() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as single bytes, 1 or 0. The write order here must match the read order
        // in the Parcel constructor exactly.
        dest.writeByte((byte) (threatDeletedAppsOn ? 1 : 0));
        dest.writeByte((byte) (exceptionAppsOn ? 1 : 0));
        dest.writeInt(rootCheckScope);
        dest.writeInt(timeout);
        dest.writeInt(rootCheckInterval);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. context is left null.
     */
    protected OptionsElement(Parcel in) {
        threatDeletedAppsOn = in.readByte() != 0;
        exceptionAppsOn = in.readByte() != 0;
        rootCheckScope = in.readInt();
        timeout = in.readInt();
        rootCheckInterval = in.readInt();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 설정된 루팅검사 옵션값을 반환합니다.
     * @return 루팅검사 옵션값.
     */
    public int getRootCheckInterval() {
        return rootCheckInterval;
    }

    /**
     * 설정된 루팅검사 범위값을 반환합니다.
     * @return 루팅검사 범위값.
     */
    public int getRootCheckScope() {
        return rootCheckScope;
    }

    /**
     * 설정된 Timeout 옵션값을 반환합니다.
     * @return Timeout 값.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 삭제된 위협 어플리케이션 제외 옵션값을 반환합니다.
     * @return 삭제된 위협 어플리케이션 제외 옵션값.
     */
    public boolean isExcludeDeletedApps() {
        return threatDeletedAppsOn;
    }

    /**
     * 예외처리 어플리케이션 제외 옵션값을 반환합니다.
     * @return 예외처리 어플리케이션 제외 옵션값.
     */
    public boolean isExcludeExceptionsApps() {
        return exceptionAppsOn;
    }

    /**
     * OptionsElement 문자열을 반환합니다.
     * @return OptionsElement 문자열.
     */
    @Override
    public String toString() {
        return "{" +
                "threatDeletedAppsOn : " + threatDeletedAppsOn +
                ", exceptionAppsOn : " + exceptionAppsOn +
                ", rootCheckScope : " + rootCheckScope +
                ", timeout : " + timeout +
                ", rootCheckInterval : " + rootCheckInterval + "}";
    }

    /**
     * Builder defaults are both exclusions off, scope 0, timeout 0 and interval -1.
     */
    public static class Builder{

        private boolean threatAppsOn;
        private boolean exceptionAppsOn;
        private int rootCheckScope = 0;
        private int timeout = 0;
        private int rootCheckInterval= -1;
        private Context context;

        public Builder(Context context){
            this.context = context;
        }

        /**
         * 루팅검사 옵션값을 설정합니다. 600 을 넘는 값은 600 으로 제한됩니다.
         * @param rootCheckInterval 루팅검사 옵션값.
         * @return the Builder.
         */
        public Builder setRootCheckInterval(int rootCheckInterval) {
            // Only the upper bound is capped, at 10 * 60 = 600. For example, 900 becomes 600, 600
            // stays 600, and negative values are stored unchanged.
            if(rootCheckInterval > 10 * 60){
                this.rootCheckInterval = 10 * 60;
            }else{
                this.rootCheckInterval = rootCheckInterval;
            }
            return this;
        }

        private Context getContext() {
            return context;
        }

        private boolean getExcludeDeletedApps(){
            return threatAppsOn;
        }

        private boolean getExcludeExceptionAppsOn(){
            return exceptionAppsOn;
        }

        private int getRootCheckInterval(){
            return rootCheckInterval;
        }

        private int getRootCheckScope(){
            return rootCheckScope;
        }

        private int getTimeOut(){
            return timeout;
        }

        /**
         * Returns an {@code OptionsElement} built from the parameters previously set.
         * @return an {@code OptionsElement} built from the parameters previously set.
         *
         */
        public OptionsElement build(){
            // Copies the current builder values. Changing the builder afterwards does not affect
            // elements already built.
            return new OptionsElement(this);
        }


        /**
         * 삭제된 위협 어플리케이션 제외 옵션을 설정합니다.
         * @param threatAppsOn 삭제된 위협 어플리케이션 제외 옵션값.
         * @return the Builder.
         */
        public Builder setExcludeDeletedApps(boolean threatAppsOn){
            this.threatAppsOn = threatAppsOn;
            return this;
        }


        /**
         * 예외처리 어플리케이션 제외 옵션을 설정합니다.
         * @param exceptionAppsOn 예외처리 어플리케이션 제외 옵션값.
         * @return the Builder.
         */
        public Builder setExcludeExceptionApps(boolean exceptionAppsOn){
            this.exceptionAppsOn = exceptionAppsOn;
            return this;
        }

        /**
         * 루팅검사 범위값을 설정합니다.
         * @param rootCheckScope 설정할 루팅검사 범위값.
         * @return the Builder.
         */
        public Builder setRootCheckScope(int rootCheckScope){
            this.rootCheckScope = rootCheckScope;
            return this;
        }

        /**
         * Timeout 값을 설정합니다.
         * @param timeout 설정할 Timeout 값.
         * @return the Builder.
         */
        public Builder setTimeOut(int timeout){
            this.timeout = timeout;
            return this;
        }

    }

    public static final Creator<OptionsElement> CREATOR = new Creator<OptionsElement>() {
        @Override
        public OptionsElement createFromParcel(Parcel in) {
            return new OptionsElement(in);
        }

        @Override
        public OptionsElement[] newArray(int size) {
            return new OptionsElement[size];
        }
    };
}
