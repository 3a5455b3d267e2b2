/*
 * Holds one process-wide set of display and behaviour settings for the pattern lock screens. These
 * cover texts, colours, sizes, typefaces, visibility flags, layout and image resource IDs, retry
 * and length limits, a string list and a finish listener. getInstance creates the object once; the
 * constructor fills the string list, records the app's data directory and resolves two sets of
 * resource IDs by name, copying the default set into the active fields. Callers then adjust values
 * through setters, and setPatternType(TYPE_SHINHAN) swaps in the alternative resource set and
 * overwrites several size, colour and visibility fields at once. Getters return fields exactly as
 * stored, with no validation.
 */
package com.priretec.lockmodule.api;

import android.content.Context;
import android.graphics.Typeface;

import com.priretec.lockmodule.AuthStrings;
import com.priretec.lockmodule.core.PatternFinishListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternDesign {

    /**
     * Data-mode values are distinct bits, MODE_DB being 1 and MODE_FILE being 1 << 1 = 2; dataMode
     * starts at MODE_DB.
     */
    public static int MODE_DB = 1;
    public static int MODE_FILE = 1 << 1;

    /**
     * Type values accepted by setPatternType; of these, only TYPE_SHINHAN makes it change fields
     * other than patternType.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SHINHAN = 1;
    public static final int TYPE_GETLAYOUT = -1;

    public static final int TOP = 1;
    public static final int BOTTOM = 0;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int NONE = 4;

    /**
     * Values for statusbarTextColor, which starts at WHITE and is set to BLACK by
     * setPatternType(TYPE_SHINHAN).
     */
    public static final int WHITE = 0;
    public static final int BLACK = 1;

    private int            dataMode = MODE_DB;

    private PatternFinishListener      iAuthenPatternFinish            = null;

    /**
     * Set only through setRegLayoutResId and setAuthLayoutResId and 0 until then; these are
     * separate from regLayout and authLayout, which init resolves by name.
     */
    private int regLayoutResId = 0;
    private int authLayoutResId = 0;

    private int patternType             = TYPE_DEFAULT;

    /**
     * Colours are kept as strings and stored unparsed; each starts empty, and TYPE_SHINHAN resets
     * bgColor, selectedColor, lineColor and errorColor back to empty.
     */
    private String bgColor          = "";
    private String bgTitleColor     = "";
    private String bgPatternColor   = "";
    private String pointColor       = "";
    private String selectedColor    = "";
    private String lineColor        = "";
    private String errorColor        = "";

    private String titleColor       = "";
    private String contentColor     = "";
    private String descColor        = "";

    /**
     * Content size exists in auth and regist variants next to the general contentSize;
     * TYPE_SHINHAN sets the auth one to 18 and the regist one to 21.
     */
    private float  titleSize        = 15;
    private float  contentSize      = 18;
    private float  descSize         = 15;
    private float  contentAuthSize  = 18;
    private float  contentRegistSize = 18;

    private Typeface titleStyle     = Typeface.DEFAULT_BOLD;
    private Typeface contentStyle   = Typeface.DEFAULT;
    private Typeface descStyle      = Typeface.DEFAULT;
    /**
     * All visibility flags start false; TYPE_SHINHAN clears both logo flags and sets both title
     * flags to true.
     */
    private boolean  bHideRegistTitle      	= false;
    private boolean  bHideAuthTitle      	= false;
    private boolean  bHideContent   		= false;
    private boolean  bHideDesc      		= false;
    private boolean  bHideRegistLogo    	= false;
    private boolean  bHideAuthLogo    		= false;
    private boolean  bHideClose     		= false;

    /**
     * The setters take these as a percent, 100 by default; TYPE_SHINHAN sets authLayoutSize to 62
     * and registLayoutSize back to 100.
     */
    private int      registLayoutSize = 100;
    private int      authLayoutSize = 100;

    /**
     * Active IDs handed out by the getters: init copies the default variants in,
     * setPatternType(TYPE_SHINHAN) replaces them with the shinhan variants, and setImageClose or
     * setImageLogoRes overwrite them directly.
     */
    private int      regLayout;
    private int         authLayout;
    private int         imageLogoRes;
    private String      imageLogoFile       = "";
    private int         imageClose;

    /**
     * Resolved by name in init, one default and one shinhan variant for each of four slots; a name
     * that matches no resource leaves 0.
     */
    private int         defaultAuthLayout;
    private int         defaultImgClose;
    private int         defaultLogoRes;
    private int         defaultRegLayout;
    private int         shinhanAuthLayout;
    private int         shinhanImgClose;
    private int         shinhanLogoRes;
    private int         shinhanRegLayout;

    /**
     * Returned unchanged by the getters; setMaxWrongCnt and setMinPatternLength accept any int,
     * including zero or negative values.
     */
    private int      nMaxWrongCnt           = 5;
    private int      nMinPatternLength      = 3;
    /**
     * Filled by the constructor; getPatternList hands out this same list object, so edits made
     * through it show here.
     */
    private List<String> patternList         = new ArrayList<String>();

    /**
     * Defaults to 4; setPatternType(TYPE_SHINHAN) sets it to 0.
     */
    private int     dialogAnimationStyle   = 4;
    /**
     * Replaced in the constructor by the path of the parent of the app's files directory.
     */
    private String  fileDir                 = "";

    /**
     * The only visibility flag that starts true.
     */
    private boolean bHideDialog         = true;

    private int     standbyTimer       	= 0;
    private String  bgTopBlankColor     = "";
    /**
     * Written together with bgTopBlankColor by setBgTopBlankColor; stays 0.0f until that call.
     */
    private float   bgTopBlankAlpha      = 0.0f;
    
    private String titleRegist = "";
    private String titleReregist = "";
    private String titleAuth = "";
    private String titleChange = "";
    private String titleReChange = "";
    private String contentRegist = "";
    private String contentReregist = "";
    private String contentAuth = "";
    private String contentChange = "";
    private String contentReChange = "";
    private String descFailRegist = "";
    private String descFailAuth = "";
    private String descRegistIncorrect = "";
    private String descFailLack = "";
    private String descAuthIncorrect = "";
    private String descFailMax = "";

    private String       descNotRegist  = "";
    private String       descSimple  = "";
    private String       descSameNewPattern    = "";
    private boolean      isAllowSameNewPattern = true;

    private int     statusbarTextColor      = WHITE;
    private boolean bLightStatusBar         = false;

    /**
     * Kept as a String for getCloseResId and null until setCloseResId runs; it is independent of
     * the int imageClose.
     */
    private String mResId = null;
    private String textFont = "";
    
    private boolean bHidePattern    = false;
    /**
     * Created lazily by getInstance and then held in this static field; no member of the class
     * clears it.
     */
    private static PatternDesign mInstance = null;

    /**
     * Thread-safe init
     */
    public static PatternDesign getInstance(final Context context)  {
        // Check and creation happen under the class lock, so two threads calling at once cannot
        // each build an instance; the Context matters only on the first call, and later calls
        // ignore it.
        synchronized (PatternDesign.class){
            if (mInstance == null){
                mInstance = new PatternDesign(context);
            }
        }
        // Non-null once any call has passed the synchronized block.
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance; the Context is used for the
     * files directory and resource lookups but is not stored.
     */
    private PatternDesign(Context context) {
        // Built from decoder output, alternating PatternManager.decodeString and
        // AuthStrings.decode, and copied into patternList in this order.
        String[] pattern = {
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode(""),
                               PatternManager.decodeString(""),
                               AuthStrings.decode("")
                            };

        // The list is still empty here, so positions in patternList match positions in the array.
        Collections.addAll(patternList, pattern);

        // getFilesDir() is the app's private files folder, and getParent() gives the path of its
        // parent, the app's data directory.
        fileDir = context.getFilesDir().getParent();
        // Runs last; setPatternType(TYPE_SHINHAN) reads the shinhan IDs that init resolves.
        init(context);
    }

    /**
     * The first argument is passed as the resource type and the second as the resource name, both
     * looked up in the app's own package; Resources.getIdentifier returns 0 when nothing matches.
     */
    private int getResourceId(String pVariableName, String pResourcename, Context context)  {
        return context.getResources().getIdentifier(pResourcename, pVariableName, context.getPackageName());
    }

    /**
     * Each of the four slots (logo, close image, registration layout, auth layout) gets a shinhan
     * and a default ID; the active field then takes the default ID, so a fresh instance uses the
     * default resources until setPatternType(TYPE_SHINHAN) is called.
     */
    private void init(Context context) {
        shinhanLogoRes  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        defaultLogoRes  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        imageLogoRes    = defaultLogoRes;

        shinhanImgClose  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        defaultImgClose  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        imageClose    = defaultImgClose;

        shinhanRegLayout  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        defaultRegLayout  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        regLayout    = defaultRegLayout;

        shinhanAuthLayout  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        defaultAuthLayout  = getResourceId(PatternManager.decodeString(""), AuthStrings.decode(""), context);
        authLayout    = defaultAuthLayout;
    }

    public boolean getAllowSameNewPattern() {
        return this.isAllowSameNewPattern;
    }

    public int getAuthLayout() {
        return authLayout;
    }

    public int getAuthLayoutResId() {
        return this.authLayoutResId;
    }

    public int getAuthLayoutSize() {
        return authLayoutSize;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgPatternColor() {
        return bgPatternColor;
    }

    public String getBgTitleColor() {
        return bgTitleColor;
    }

    public float getBgTopBlankAlpha()            { return this.bgTopBlankAlpha; }

    public String getBgTopBlankColor()            { return this.bgTopBlankColor; }

    public String getCloseResId() {
        return this.mResId;
    }

    public String getContentAuth() {
        return contentAuth;
    }

    public float getContentAuthSize() {
        return contentAuthSize;
    }

    public String getContentChange() {
        return contentChange;
    }

    public String getContentColor() {
        return contentColor;
    }

    public String getContentReChange() {
        return contentReChange;
    }

    public String getContentRegist() {
        return contentRegist;
    }

    public float getContentRegistSize() {
        return contentRegistSize;
    }

    public String getContentReregist() {
        return contentReregist;
    }

    public Typeface getContentStyle() {
        return contentStyle;
    }

    public int getDataMode() {
        return dataMode;
    }

    public String getDescAuthIncorrect() {
        return descAuthIncorrect;
    }

    public String getDescColor() {
        return descColor;
    }

    public String getDescFailAuth() {
        return descFailAuth;
    }

    public String getDescFailLack() {
        return descFailLack;
    }

    public String getDescFailMax() {
        return descFailMax;
    }

    public String getDescFailRegist() {
        return descFailRegist;
    }

    public String getDescNotRegist() {
    	return descNotRegist;
    }

    public String getDescRegistIncorrect() {
        return descRegistIncorrect;
    }

    public String getDescSameNewPattern() {
    	return descSameNewPattern;
    }

    public String getDescSimple() {
    	return descSimple;
    }

    public float getDescSize() {
        return descSize;
    }

    public Typeface getDescStyle() {
        return descStyle;
    }

    public int getDialogAnimationStyle() {
        return dialogAnimationStyle;
    }

    public String getErrorColor() {
        return errorColor;
    }

    public String getFileDir() {
        return fileDir;
    }

    public int getImageClose() {
        return imageClose;
    }

    public String getImageLogoFile() {
        return imageLogoFile;
    }

    public int getImageLogoRes() { return imageLogoRes; }

    public boolean getLightStatusBar() {
        return this.bLightStatusBar;
    }

    public String getLineColor() {
        return lineColor;
    }

    public int getMaxWrongCnt() {
        return nMaxWrongCnt;
    }

    public int getMinPatternLength() {
        return nMinPatternLength;
    }
    /**
     * Returns the live list rather than a copy.
     */
    public List<String> getPatternList() {
        return patternList;
    }

    public int getPatternType()                         {
        return patternType;
    }

    public String getPointColor() {
        return pointColor;
    }

    public int getRegLayout() {
        return regLayout;
    }

    public int getRegLayoutResId() {
        return this.regLayoutResId;
    }

    public int getRegistLayoutSize() {
        return registLayoutSize;
    }

    public String getSelPointColor() {
        return selectedColor;
    }

    public int getStandbyTimer()            { return this.standbyTimer; }

    public int getStatusbarTextColor() {
        return statusbarTextColor;
    }

    public String getTextFont(){
        return this.textFont;
    }
    public String getTitleAuth() {
        return titleAuth;
    }

    public String getTitleChange() {
        return titleChange;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitleReChange() {
        return titleReChange;
    }

    public String getTitleRegist() {
        return titleRegist;
    }

    public String getTitleReregist() {
        return titleReregist;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public Typeface getTitleStyle() {
        return titleStyle;
    }

    public PatternFinishListener getiAuthenPatternFinish()    {
        return iAuthenPatternFinish;
    }

    public boolean isHideAuthLogo() {
        return bHideAuthLogo;
    }

    public boolean isHideAuthTitle() {
        return bHideAuthTitle;
    }

    public boolean isHideClose() {
        return bHideClose;
    }

    public boolean isHideContent() {
        return bHideContent;
    }

    public boolean isHideDesc() {
        return bHideDesc;
    }

    public boolean isHideDialog() {
        return bHideDialog;
    }

    public boolean isHidePattern() {
        return bHidePattern;
    }

    public boolean isHideRegistLogo() {
        return bHideRegistLogo;
    }

    public boolean isHideRegistTitle() {
        return bHideRegistTitle;
    }

    /**
     * Forwards to the registered listener and does nothing when none has been set.
     */
    public void patternFinish(){
        if(getiAuthenPatternFinish() != null){
            getiAuthenPatternFinish().patternFinish();
        }
    }

    private void setFileDir(String pDir)                { this.fileDir = pDir; }

    /**
     * Appends every entry in order to the current list; entries already present are not removed,
     * so duplicates are kept.
     */
    public void addPatternListArray(List<String> patternList)              {
        this.patternList.addAll(patternList);
    }

    public void addPatternListString(String pattern)           {
        this.patternList.add(pattern);
    }

    /**
     * Empties the current list in place, so a reference obtained earlier from getPatternList sees
     * it empty too.
     */
    public void clearPatternList()                                  {
        this.patternList.clear();
    }

    public void setAllowSameNewPattern(boolean pAllow)
    {
    	this.isAllowSameNewPattern = pAllow;
    }

    public void setAuthLayoutResId(int resId) {
        this.authLayoutResId = resId;
    }

    public void setAuthLayoutSize(int percent) {
        this.authLayoutSize = percent;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgPatternColor(String bgPatternColor) {
        this.bgPatternColor = bgPatternColor;
    }

    public void setBgTitleColor(String bgTitleColor) {
        this.bgTitleColor = bgTitleColor;
    }

    /**
     * Colour and alpha are always set together through this method.
     */
    public void setBgTopBlankColor(String pColor, float pAlpha)         { this.bgTopBlankColor = pColor; this.bgTopBlankAlpha = pAlpha; }

    public void setCloseResId(String Id) {
        this.mResId = Id;
    }

    public void setContentAuth( String pString)                { this.contentAuth = pString; }

    public void setContentAuthSize(float size) {
        this.contentAuthSize = size;
    }

    public void setContentChange(String pString)                { this.contentChange = pString; }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public void setContentReChange( String pString)                { this.contentReChange = pString; }

    public void setContentRegist( String pString)                { this.contentRegist = pString; }

    public void setContentRegistSize(float size) {
        this.contentRegistSize = size;
    }

    public void setContentReregist( String pString)                { this.contentReregist = pString; }

    public void setContentStyle(Typeface typeface) {
        this.contentStyle = typeface;
    }

    /**
     * Any int is stored, not only MODE_DB or MODE_FILE.
     */
    public void setDataMode(int mode)                   { this.dataMode = mode; }

    public void setDescAuthIncorrect(String pString)            { this.descAuthIncorrect = pString; }

    public void setDescColor(String descColor) {
        this.descColor = descColor;
    }

    public void setDescFailAuth(String pString)                 { this.descFailAuth = pString; }

    public void setDescFailLack(String pString)                 { this.descFailLack = pString; }

    public void setDescFailMax(String pString)                  { this.descFailMax = pString; }

    public void setDescFailRegist(String pString)               { this.descFailRegist = pString; }

    public void setDescNotRegist(String pNotRegist)               {this.descNotRegist = pNotRegist;}

    public void setDescRegistIncorrect(String pString)          { this.descRegistIncorrect = pString; }

    public void setDescSameNewPattern(String pString)
    {
    	this.descSameNewPattern = pString;
    }

    public void setDescSimple( String pString)
    {
    	this.descSimple = pString;
    }

    public void setDescSize(float descSize) {
        this.descSize = descSize;
    }

    public void setDescStyle(Typeface descStyle) {
        this.descStyle = descStyle;
    }

    public void setDialogAnimationStyle(int style) {
        this.dialogAnimationStyle = style;
    }

    public void setErrorColor(String pColor) {
        errorColor = pColor;
    }

    public void setHideAuthLogo(boolean bHideAuthLogo) {
        this.bHideAuthLogo = bHideAuthLogo;
    }

    public void setHideAuthTitle(boolean bHideAuthTitle) {
        this.bHideAuthTitle = bHideAuthTitle;
    }

    public void setHideClose(boolean hideClose) {
        this.bHideClose = hideClose;
    }

    public void setHideContent(boolean bHideContent) {
        this.bHideContent = bHideContent;
    }

    public void setHideDesc(boolean bHideDesc) { this.bHideDesc = bHideDesc;     }

    public void setHideDialog(boolean bHideDialog) {
        this.bHideDialog = bHideDialog;
    }

    public void setHidePattern(boolean bHidePattern) {
        this.bHidePattern = bHidePattern;
    }

    public void setHideRegistLogo(boolean bHideRegistLogo) {
        this.bHideRegistLogo = bHideRegistLogo;
    }

    public void setHideRegistTitle(boolean bHideRegistTitle) {
        this.bHideRegistTitle = bHideRegistTitle;
    }

    public void setImageClose(int imageClose) {
        this.imageClose = imageClose;
    }

    public void setImageLogoFile(String pPath) {
        this.imageLogoFile = pPath;
    }

    public void setImageLogoRes(int imageLogoRes) {
        this.imageLogoRes = imageLogoRes;
    }

    public void setLightStatusBar(boolean isLight)                {
        this.bLightStatusBar = isLight;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public void setMaxWrongCnt(int num) {
        this.nMaxWrongCnt = num;
    }

    public void setMinPatternLength(int num) {
        this.nMinPatternLength = num;
    }

    /**
     * Keeps the caller's list object itself; later addPatternList and clearPatternList calls then
     * change that caller-held list.
     */
    public void setPatternList(List<String> pList) {
        this.patternList = pList;
    }

    /**
     * Stores the type; only TYPE_SHINHAN also rewrites logo, close image, layouts, sizes,
     * animation style, four colours, title and logo flags and status bar colour. For example,
     * authLayoutSize goes from 100 to 62. Any other type only records the value and resets no
     * field, so values written by an earlier TYPE_SHINHAN call stay in place.
     */
    public void setPatternType(int type) {
        this.patternType = type;
        if (type == TYPE_SHINHAN) {
            bHideAuthLogo = bHideRegistLogo = false;
            // Uses the IDs resolved by init; a shinhan resource name not found there leaves 0 in
            // these fields.
            imageLogoRes = shinhanLogoRes;
            imageClose = shinhanImgClose;
            bHideAuthTitle = bHideRegistTitle = true;
            authLayout = shinhanAuthLayout;
            regLayout = shinhanRegLayout;
            authLayoutSize = 62;
            registLayoutSize = 100;
            contentAuthSize = 18;
            contentRegistSize = 21;
            dialogAnimationStyle = 0;
            // The chained assignment gives all four colour fields the same empty string.
            bgColor = selectedColor = lineColor = errorColor = "";
            statusbarTextColor = BLACK;
        }
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public void setRegLayoutResId(int pResId) {
        this.regLayoutResId = pResId;
    }
    public void setRegistLayoutSize(int percent) {
        this.registLayoutSize = percent;
    }

    public void setSelPointColor(String pColor) {
        this.selectedColor = pColor;
    }
    public void setStandbyTimer(int time)            { this.standbyTimer = time; }

    public void setStatusbarTextColor(int type) {
        this.statusbarTextColor = type;
    }

    public void setTextFont(String fontPath){
        this.textFont = fontPath;
    }

    public void setTitleAuth(String pString)  { this.titleAuth = pString;}

    public void setTitleChange( String pString)                { this.titleChange = pString; }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleReChange( String pString)                { this.titleReChange = pString; }

    public void setTitleRegist( String pString)                { this.titleRegist = pString; }

    public void setTitleReregist( String pString)                { this.titleReregist = pString; }

    public void setTitleSize(float size) { this.titleSize = size; }

    public void setTitleStyle(Typeface typeface) {
        this.titleStyle = typeface;
    }

    public void setiAuthenPatternFinish(PatternFinishListener iAuthenPatternFinish) {
        this.iAuthenPatternFinish = iAuthenPatternFinish;
    }
}
