/*
 * Declares plain int constants for menu entries and their ordering; nothing is stored or computed.
 * The ORDER_ values run from 0 to 3 in steps of one, and the four group values are whole multiples
 * of 256. The other MENU_ values are small ids grouped by screen, and no two MENU_ constants in
 * this class share a value. These are compile-time constants, so code built against them copies
 * the numbers in, and changing one means rebuilding every user.
 */
package jp.co.zallanor.yubee.utils;

public class MenuDef {

    //=============================================
    // Option Menu ID
    //=============================================
    public static final int ORDER_FIRST  = 0;
    /**
     * ORDER_ values 1 to 3 share numbers with MENU_SLIDESHOW, MENU_REFRESH and MENU_SEARCH, so a
     * bare int cannot show which kind it is.
     */
    public static final int ORDER_SECOND = 1;
    public static final int ORDER_THIRD  = 2; 
    public static final int ORDER_FINAL  = 3; 
    //------------------------------------------------------
    // Sub group menu Definition
    //------------------------------------------------------
    // Private Group Menu in Photo List
    public static final int MENU_GROUP_MULTI_SELECT  = 2560;
    /**
     * Each group value is a multiple of 256: 1792 = 7 × 256, 2304 = 9 × 256, 2560 = 10 × 256 and
     * 2816 = 11 × 256, all far above the largest single id here, 353.
     */
    public static final int MENU_PLUGIN_UPLOAD       = 1792;
    public static final int MENU_PLUGIN_ALBUM_UPLOAD = 2304;
    public static final int MENU_PRINT               = 2816;
    
    //------------------------------------------------------
    // For Album List
    //------------------------------------------------------
    public static final int MENU_SLIDESHOW        = 1; // Start Slideshow album <-----------------------------***
    /**
     * Album ids fill 1 to 9, then 16 to 24, then 32 to 35; no constant in this class uses 10 to 15
     * or 25 to 31.
     */
    public static final int MENU_REFRESH          = 2; // Refresh Album list <--------------------------------***
    public static final int MENU_SEARCH           = 3;
    public static final int MENU_SET_WALLPAPER    = 4; // Set wallpaper for an album <------------------------***
    /**
     * MENU_DETAIL (5) and MENU_DETAILS (21) differ by one letter but are different values, so
     * check the name before using one.
     */
    public static final int MENU_DETAIL           = 5;
    /**
     * MENU_DELETE (6) and MENU_DELETE_ALBUM (24) are separate ids even though both read as
     * deleting.
     */
    public static final int MENU_DELETE           = 6; // Delete an album <----------------------------------***
    public static final int MENU_ROTATE           = 7; // Rotate album icon
    public static final int MENU_RESIZE           = 8; // Start resize screen
    public static final int MENU_VIEW_PHOTOS      = 9;
    public static final int MENU_SETTING          = 16; // Setting <-------------------------------------------***
    public static final int MENU_FINISH           = 17; // Exit app <------------------------------------------***
    public static final int MENU_LAYOUT_MODE      = 18; // Change photo layout <-------------------------------***
    public static final int MENU_VIEW             = 19;
    public static final int MENU_SAVE_SDCARD      = 20;
    public static final int MENU_DETAILS          = 21;
    public static final int MENU_PICASAUPLOAD     = 22;
    public static final int MENU_SENDEMAIL        = 23; // <-------------------------------------------------***
    public static final int MENU_DELETE_ALBUM     = 24; // <-------------------------------------------------***
    public static final int MENU_UPLOAD           = 32;
    public static final int MENU_ACCOUNT_SETTING  = 33;
    public static final int MENU_SAVE_ALBUM       = 34; // Create new album <----------------------------------***
    public static final int MENU_UPLOAD_TWITTER   = 35;
    
    /**
     * 69 and 70 sit just before the photo list ids 71 to 73, so every value from 64 to 73 is taken
     * across three sections.
     */
    public static final int MENU_TAKE_COMMENT_PHOTO_DETAIL = 69; // Comment on photo detail
    public static final int MENU_MAIL_FILTER               = 70; // <---------------------------------------***

    
    //------------------------------------------------------
    // For Photo List
    //------------------------------------------------------
    public static final int MENU_MULTI_SELECT     = 71; // Active selected mode <-----------------------------***
    public static final int MENU_MULTI_SHARE      = 72; // Share photos <------------------------------------***
    public static final int MENU_MULTI_DELETE     = 73; // Delete photos <-----------------------------------***
    /**
     * Move and copy take 40 and 41, directly after the folder ids 36 to 39, which makes 36 to 41
     * one unbroken block split over two screens.
     */
    public static final int MENU_MOVE_PHOTO       = 40; // Move photos <------------------------------------***
    public static final int MENU_COPY_PHOTO       = 41; // Copy photos <------------------------------------***
    
    public static final int MENU_FACEBOOKUPLOAD      = 65; // Face book upload <---------------------------------***
    public static final int MENU_SELECT_FOLDER       = 66; // Select folder <-----------------------------------***
    public static final int MENU_UNSELECT_FOLDER     = 67; // Un select folder <--------------------------------***
    public static final int MENU_SHOW_DETAIL_CONTENT_COMMENT = 64; // Show detail content comment <-------------------***
    /**
     * 353 is the only id between 87 and 1792 in this class.
     */
    public static final int MENU_MYPOCKETUPLOAD      = 353; // MyPocket upload <-------------------------------***

    //------------------------------------------------------
    // For Manage Flder screen
    //------------------------------------------------------
    public static final int MENU_UPLOAD_FOLDER    = 39;
    /**
     * Folder ids count down from 39 to 36, then jump to 48, 82 and 83. A new id must avoid every
     * value already used in the other sections.
     */
    public static final int MENU_COPY_FOLDER      = 38;
    public static final int MENU_MOVE_FOLDER      = 37;
    public static final int MENU_DELETE_FOLDER    = 36;
    public static final int MENU_EDIT_FOLDER      = 48;
    public static final int MENU_EXCLUDE_FOLDER   = 82;
    public static final int MENU_HIDE_FOLDER      = 83;
    
    //------------------------------------------------------
    // For multi screen: Blog, Mypocket, pc folder, ...
    //------------------------------------------------------
    public static final int MENU_MULTI_DOWNLOAD   = 84;
    public static final int MENU_MULTI_UPLOAD     = 85;
    /**
     * These two are marked Common and take 81 and 80. Together with the folder ids 82 and 83 and
     * the multi ids 84 to 87, they fill every value from 80 to 87.
     */
    public static final int MENU_MULTI_MOVE       = 81; // Common
    public static final int MENU_MULTI_COPY       = 80; // Common
    public static final int MENU_MULTI_LOGOUT     = 86;
    public static final int MENU_MULTI_REFRESH    = 87;

    
    //------------------------------------------------------
    // Other
    //------------------------------------------------------
    public static final int MENU_CLIP             = 49;
    /**
     * Ids 49 to 57 run without gaps, while MENU_TAKE_COMMENT_ALBUM is placed at 68, inside the
     * photo list range.
     */
    public static final int MENU_UNINSTALL        = 50;
    public static final int MENU_TAKE_COMMENT     = 51;
    public static final int MENU_TAKE_COMMENT_ALBUM   = 68;
    public static final int MENU_SHARE                = 52;
    // Private menu in Photo List
    public static final int MENU_SEND_MAIL            = 53;
    /**
     * MENU_SEND_MAIL (53) is a different id from MENU_SENDEMAIL (23) in the album list, though the
     * names differ only by an underscore.
     */
    public static final int MENU_SEND_TWITTER_ALBUM   = 54;
    public static final int MENU_LIKE                 = 55;
    public static final int MENU_UNLIKE               = 56;
    public static final int MENU_SHOW_USER_LIKE       = 57;
    
}
