/*
 * Shows the scrolling credits screen: the constructor builds a tree of CreditCategory and
 * CreditContent entries, loads the back and privacy buttons, and starts a thread that decides
 * whether the privacy button is shown. Each update moves the list up by scrollSpeed plus the
 * latest drag delta, and once the list leaves the screen it is wrapped back to the screen height.
 * paint draws the background, the list, the buttons and an optional player ID. Key events join the
 * touch path by replaying pointer calls at the selected button, and a back-button release starts
 * tapTimer, whose expiry in update calls goBack.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewCredits extends GameView {
    /**
     * Starting list position, 70% of the screen height read once when the class loads; with a
     * 1000-pixel-high screen the list starts at y 700, and buildCredits applies it.
     */
    public static final float startScrollY=GameManager.screenHeight*0.7f;
    public CreditComponent creditsList;
    public Bitmap background;
    public GUIObject backButton;
    /** The privacy policy's address: listed in the credits, and named by the desktop's privacy button. */
    public static final String PRIVACY_POLICY = "www.studio.example/privacy-policy/";
    public GUIObject privacyButton;
    /**
     * Written by the constructor's background thread, so it stays false and the privacy button is
     * neither drawn nor tappable until that thread finishes.
     */
    public boolean showPrivacyButton;
    public Point privacyButtonPos;
    public static void resetScreenId(){
        lastViewId=0;
    }public static int lastViewId;
    /**
     * Pixels subtracted from scrollY per update; key events 114 and 115 change it, and releasing
     * either restores 1.
     */
    public float scrollSpeed=1;
    /**
     * Blocks repeated privacy taps: onPointerDown only acts while it is not enabled, and update
     * stops it once its update call returns true.
     */
    public Timer privacyTimer=new Timer(2);
    public boolean disposed=false;
    /**
     * Set by onAppPause; the next update then skips scrolling and calls goBack.
     */
    public boolean exitRequested;
    /**
     * Pointer that pressed the back button; onPointerDown and onPointerUp reset it to -99, so only
     * the matching release advances the button and starts tapTimer.
     */
    public int pressedTouchId=-999;
    public float scrollY;
    /**
     * Pointer that scrolls the list; onPointerDragged ignores every other ID.
     */
    public int touchId;
    public float lastTouchY;
    /**
     * Vertical movement between the last two drag events, added to scrollY on each update until
     * the next drag event or the pointer is released.
     */
    public float dragDelta;
    /**
     * Short delay after a back-button release; update calls goBack once its update call returns
     * true.
     */
    public Timer tapTimer;
    public ButtonSelector buttonSelector;
    /**
     * Order matters: initStyles sets the fonts the credit entries use before buildCredits creates
     * them, and buildCredits reads scrollY, so scrollY must already hold startScrollY.
     */
    public ViewCredits(){
        super("ViewCredits");
        viewId=502;
        scrollY=startScrollY;
        initStyles();
        buildCredits();

        SoundManager.stopAllSounds();// Stop sounds

        loadGuiAssets();
        tapTimer=new Timer(0.05f);

        exitRequested=false;
        // The privacy decision runs on its own thread; until it sets showPrivacyButton, the flag
        // keeps its default false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The button is shown when no usable country code exists (null, "NA" or empty) or
                // when GDPR.isApplicable reports the code; any other code hides it. The null test
                // comes first, so equals and isEmpty are never called on null.
                if(ExtensionManager.countryCode==null || ExtensionManager.countryCode.equals("NA") || ExtensionManager.countryCode.isEmpty() || GDPR.isApplicable(ExtensionManager.countryCode))
                    setShowPrivacyButton(ViewCredits.this, true);
                else
                    setShowPrivacyButton(ViewCredits.this, false);
            }
        }).start();
        // Created last, which is why the key handlers, paint and update check it for null.
        buttonSelector=new ButtonSelector();
    }
    /**
     * Writes the flag on the given view and returns the same value.
     */
    public static boolean setShowPrivacyButton(ViewCredits credits, boolean show){
        credits.showPrivacyButton=show;
        return show;
    }

    public static void releaseStatics(){

    }

    @Override
    public void onKeyIgnored(int keyEvent, int keyCode) {

    }

    @Override
    public void onKeyDown(int keyEvent, int keyCode) {
        // Key event 118 replays a pointer press at the selected button's center, so keyboard
        // selection goes through the same onPointerDown logic as a touch.
        if(buttonSelector!=null) {
            buttonSelector.onKeyPressed(keyEvent);
            if(keyEvent==118 && buttonSelector.getSelectedButton()!=null)
                onPointerDown(0,(int)buttonSelector.getSelectedButton().getCenterX(),(int)buttonSelector.getSelectedButton().getCenterY());
        }
        // Each 114 press doubles the speed (1, 2, 4, ...); each 115 press doubles and negates it,
        // so from 1 it becomes -2 and scrollY grows, moving the list the other way, and a second
        // 115 press gives 4.
        if(keyEvent==114){
            scrollSpeed*=2;
        }else if(keyEvent==115){
            scrollSpeed*=2;
            scrollSpeed*=-1;
        }

        // Key event 101 leaves at once, without the tapTimer delay used for the back button.
        if(keyEvent==101)
            goBack();
    }

    @Override
    public void onKeyUp(int keyEvent, int keyCode) {
        // Mirrors onKeyDown: releasing 118 sends the matching onPointerUp at the selected button's
        // center, so a back-button press started by key 118 can finish.
        if(buttonSelector!=null) {
            buttonSelector.onKeyReleased(keyEvent);
            if(keyEvent==118 && buttonSelector.getSelectedButton()!=null)
                onPointerUp(0,(int)buttonSelector.getSelectedButton().getCenterX(),(int)buttonSelector.getSelectedButton().getCenterY());
        }
        // Any release of either speed key resets the speed to 1, whatever presses came before.
        if(keyEvent==114 || keyEvent==115)
            scrollSpeed=1;
    }

    @Override
    public void onUpdateMap(ModelBatch map) {

    }

    @Override
    public void onAppPause() {
        exitRequested=true;
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void focusEntityByName(int eventId, String parameter) {

    }

    @Override
    public void renderWorld(PolygonSpriteBatch batch, float _tmod) {

    }

    @Override
    public void onDialogResult(int ID, int status, String[] strings) {

    }

    @Override
    public void onAdDownloaded(String animationName) {

    }

    @Override
    public void onAdDownloadFailed(String animationName) {

    }

    @Override
    public void onScreenActivated() {

    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Centers the background by offsetting half its size from the screen center; with a
        // 1280-wide screen and a 1000-wide image the left edge is at x 140.
        Bitmap.drawBitmap(batch, background, GameManager.screenWidth /2-background.getWidth()/2, GameManager.screenHeight/2-background.getHeight()/2);

        creditsList.render(batch);

        backButton.render(batch);
        if(showPrivacyButton)
            privacyButton.render(batch);
        if(buttonSelector!=null) {
            buttonSelector.render(batch);
        }
        // Any failure while building or drawing the player ID is printed and caught, so it never
        // propagates out of paint.
        try {
            if (Game.showPlayerId) {
                String tempTxt = "Player ID:" + Utility.getPlayerId() + " ";
                // At scale 0.3 the drawn width is 0.3 times getStringWidth, so half of that is
                // subtracted from the screen center to center the text; y is 98% of the screen
                // height.
                Game.whiteFont.drawString(batch, tempTxt,
                        GameManager.screenWidth*0.5f - (Game.whiteFont.getStringWidth(tempTxt) / 2 * 0.3f), (int) (GameManager.screenHeight * 0.98f), 0.3f, 255, 255, 255, 100);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void onPointerDragged(int ID, int x, int y) {
        if(touchId !=ID)
            return;
        dragDelta= (y - lastTouchY);
        lastTouchY =y;
        // Ends the drag when the pointer enters the outer 5% margin, as if it were released, which
        // also clears dragDelta.
        if(isNearEdge(x,y))
            onPointerUp(ID,x,y);
    }

    @Override
    public void onPointerDown(int ID, int x, int y) {
        // Both pointer IDs are cleared first, so a new press replaces any earlier one; the press
        // then either arms the back button or starts a scroll drag, never both.
        touchId =pressedTouchId =-99;
        if (backButton.containsPoint(x, y)){
            pressedTouchId=ID;
            // Advances the state button to its next frame, and onPointerUp advances it again on
            // release; sound 156 plays on the press.
            backButton.nextFrame();
            SoundManager.playSound(156, false);
        }else{
            touchId =ID;
            lastTouchY =y;
            dragDelta= 0;
        }
        // Checked separately from the back-button test, so a privacy tap also starts a scroll
        // drag; privacyTimer lets only one tap through until update stops it.
        if(showPrivacyButton && privacyButton.containsPoint(x, y) && !privacyTimer.isEnabled()) {
            privacyTimer.start();
            Game.playSelectSound();
            // the desktop has no Android consent page: its dialog names the privacy policy
            if (PlatformService.isDesktop()) PlatformService.showMessage("Privacy Policy", PRIVACY_POLICY);
            else PermissionManager.showPrivacyOptions(true);
        }
    }

    @Override
    public void onPointerUp(int ID, int x, int y) {
        // Only the pointer that pressed the back button advances its frame and starts tapTimer;
        // the view change itself happens in update.
        if(ID==pressedTouchId){
            backButton.nextFrame();
            tapTimer.start();
        }
        // Any release ends scrolling, whichever pointer it was.
        dragDelta= 0;
        pressedTouchId =-99;
        touchId =-99;
    }

    @Override
    public void update() {
        if(buttonSelector!=null)
            buttonSelector.update();
        if(privacyTimer.update())
            privacyTimer.stop();
        // Scrolling runs only while no exit is pending and tapTimer has not reported true;
        // otherwise the view leaves through goBack. Per update, scrollY drops by scrollSpeed and
        // moves by dragDelta, so 560 with speed 1 and a drag of 3 becomes 562.
        if(!exitRequested && !tapTimer.update()) {
            scrollY -= scrollSpeed;
            scrollY += dragDelta * 1;
            creditsList.setY(scrollY);
            // Both checks reset scrollY to the screen height, and the next update passes that
            // value to setY, whether the list ran off the top or, after reverse scrolling, below
            // the screen.
            if(creditsList.bottom<0) // scroll ended
                scrollY = GameManager.screenHeight;
            if(creditsList.top>GameManager.screenHeight)// list moved below the screen
                scrollY= GameManager.screenHeight;
        }else {
            tapTimer.stop();
            goBack();
        }
    }

    @Override
    public void deallocate() {
        // Frees this view's resources, then runs the shared static cleanup; music restarts only
        // when lastViewId is 506.
        disposeResources();
        DeallocateStatic.deallocateAll();
        if(lastViewId==506)
            MusicManager.playMusic();
    }
    public final void buildCredits(){
        CreditComponent content=new CreditCategory("Galaxy War 1945 Space Shooter");
        // The version lines are added only on Android and iOS.
        if(PlatformService.isAndroid() || PlatformService.isIOS()) {
            content.add(new CreditContent(" "));
            content.add(new CreditContent("Version " + Utility.getVersion()));
        }

        CreditComponent copyRight= buildCopyright();
        CreditComponent specialThanks= buildTeamCredits();

        // Empty CreditCategory entries act as blank spacer rows between sections.
        creditsList=new CreditCategory("");
        creditsList.add(content);
        creditsList.add(new CreditCategory(""));
        creditsList.add(copyRight);
        creditsList.add(new CreditCategory(""));
        creditsList.add(specialThanks);
        creditsList.add(new CreditCategory(""));
        creditsList.add(new CreditCategory(""));
        creditsList.add(new CreditCategory("THANKS FOR PLAYING!!"));

        // Places the tree at the starting scroll position before the first update.
        creditsList.setY((int) scrollY);
    }



    public final CreditComponent buildCopyright() {

        CreditComponent copyright=new CreditCategory("Copyright 2020");
        copyright.add(new CreditContent("Sample Interactive Corp."));
        copyright.add(new CreditContent(""));
        copyright.add(new CreditContent("Game characters, Galaxy War 1945 Space Shooter"));
        copyright.add(new CreditContent("and logo are copyrights of"));
        copyright.add(new CreditContent("Sample Interactive Corp."));
        copyright.add(new CreditContent("and are protected by"));
        copyright.add(new CreditContent("copyrights and trademark laws."));
        copyright.add(new CreditContent(""));
        copyright.add(new CreditContent("All rights reserved"));
        CreditCategory gameName=new CreditCategory("Galaxy War 1945 Space Shooter");
        CreditComponent support = new CreditCategory("Info and Support");
        support.add(new CreditContent("support@studio.example"));
        support.add(new CreditContent("support@studio.example"));
        CreditComponent privacyPolicy=buildPrivacyPolicy();
        CreditComponent disclaimer = buildDisclaimer();


        CreditComponent copyrightParent=new CreditCategory("");
        copyrightParent.add(copyright);
        copyrightParent.add(new CreditCategory(""));
        copyrightParent.add(gameName);
        copyrightParent.add(new CreditCategory(""));
        copyrightParent.add(support);
        copyrightParent.add(new CreditCategory(""));
        copyrightParent.add(privacyPolicy);
        copyrightParent.add(new CreditCategory(""));

        copyrightParent.add(disclaimer);
        return copyrightParent;
    }

    public final CreditComponent buildDisclaimer() {
        CreditComponent disclaimer = new CreditCategory("Disclaimer");
        disclaimer.add(new CreditContent("This software is provided without"));
        disclaimer.add(new CreditContent("warranty of any kind. Developer"));
        disclaimer.add(new CreditContent("will not be liable to any damages"));
        disclaimer.add(new CreditContent("or loss relating to your use"));
        disclaimer.add(new CreditContent("of this software"));
        disclaimer.add(new CreditContent("Visit support@studio.example"));
        disclaimer.add(new CreditContent("for more details"));
        return disclaimer;
    }

    public final CreditComponent buildPrivacyPolicy() {
        CreditComponent privacyPolicy = new CreditCategory("Privacy Policy");
        // Lists PRIVACY_POLICY, the same constant the desktop privacy dialog shows.
        privacyPolicy.add(new CreditContent(PRIVACY_POLICY));
        return privacyPolicy;
    }

    /**
     * Builds the CREDITS section in display order, with one category per role and a blank content
     * line closing each category.
     */
    public final CreditComponent buildTeamCredits() {
        CreditComponent design=new CreditCategory("Design");
        design.add(new CreditContent("Jamie Doe"));
        design.add(new CreditContent(""));
        CreditComponent prog=new CreditCategory("Programming");
        prog.add(new CreditContent("Gowk Gkwjs"));
        prog.add(new CreditContent("Rwhs Iijws"));
        prog.add(new CreditContent("Breik BHed"));
        prog.add(new CreditContent("Plges VFeks"));
        prog.add(new CreditContent(""));
        CreditComponent art=new CreditCategory("Art");
        art.add(new CreditContent("Ekiw Chwna"));
        art.add(new CreditContent("Lows JUwha"));
        art.add(new CreditContent("Nhuywe Kows"));
        art.add(new CreditContent("Mruy Hwks"));
        art.add(new CreditContent(""));

        CreditComponent anim=new CreditCategory("Animation");
        anim.add(new CreditContent("Bye Hiwa"));
        anim.add(new CreditContent(""));

        CreditComponent gameTest=new CreditCategory("Testing");
        gameTest.add(new CreditContent("Buwe Huwas"));
        gameTest.add(new CreditContent("Olwis Hwasf"));
        gameTest.add(new CreditContent("Opiw Hywha"));
        gameTest.add(new CreditContent(""));

        CreditComponent musicAndSounds = new CreditCategory("Music & Sounds");
        musicAndSounds.add(new CreditContent("www.zapsplat.com"));
        musicAndSounds.add(new CreditContent("www.soundscrate.com"));
        musicAndSounds.add(new CreditContent("www.opengameart.org"));
        musicAndSounds.add(new CreditContent(""));

        CreditComponent specialThanks = new CreditCategory("Special Thanks to");
        specialThanks.add(new CreditContent("Artwork By PixelArtist"));
        specialThanks.add(new CreditContent("https://opengameart.org/users/pixelartist"));
        specialThanks.add(new CreditContent(""));
        specialThanks.add(new CreditContent("libGDX"));
        specialThanks.add(new CreditContent("Blender"));
        specialThanks.add(new CreditContent("Audacity"));
        specialThanks.add(new CreditContent(""));

        CreditComponent parent=new CreditCategory("CREDITS");
        parent.add(new CreditCategory(""));
        parent.add(design);
        parent.add(prog);
        parent.add(art);
        parent.add(anim);
        parent.add(gameTest);
        parent.add(musicAndSounds);
        parent.add(specialThanks);
        return parent;
    }

    public void disposeResources(){
        // The flag blocks re-entry while disposal runs; each field is disposed only if present and
        // then set to null, so later calls find nothing left to free.
        if(disposed)return;
        disposed=true;
        if(creditsList!=null)creditsList.dispose();
        creditsList=null;
        if(background!=null)background.dispose();
        background=null;
        if(backButton!=null)backButton.dispose2();
        backButton=null;
        if(privacyButton!=null)privacyButton.dispose2();
        privacyButton=null;
        if(privacyButtonPos!=null)privacyButtonPos.dispose();
        privacyButtonPos=null;
        if(privacyTimer!=null)privacyTimer.dispose();
        privacyTimer=null;
        disposed=false;
    }

    public final void goBack() {
        // Goes to view 505 through the view stack.
        Game.switchViewWithStack(505);
    }

    public final void loadGuiAssets(){
        // The two frames the state button steps through with nextFrame: images[0] is shown first,
        // and images[1] is loaded from the pressed-button image.
        Bitmap[] images=new Bitmap[2];
        Bitmap bitmap= new Bitmap("Images/GUI/TabbedView/packed/backButton");
        Bitmap pressed = new Bitmap("Images/GUI/TabbedView/packed/backButtonPressed");
        images[0]=bitmap;
        images[1]=pressed;
        background = new Bitmap("Images/GUI/TabbedView/bg1.png");
        Point point=new Point();
        // The back button sits at 10% of the width and 5% of the height, for example (128, 36) on
        // a 1280x720 screen; the local point only receives those coordinates.
        backButton= GUIObject.createStateButton(12, (int)(point.x=(int) (GameManager.screenWidth*0.1f)), (int)(point.y=(int) (GameManager.screenHeight*0.05f)), images, 100,100);

        privacyButtonPos =new Point();
        // The privacy button's position is kept in privacyButtonPos, at 85% of the width and the
        // same height as the back button.
        privacyButton=GUIObject.createScaledButton(13, (int)(privacyButtonPos.x =(int) (GameManager.screenWidth*0.85f)),
                (int)(privacyButtonPos.y =(int) (GameManager.screenHeight*0.05f)), new Bitmap("Images/privacyPolicy.png"),100,100);
    }
    public final void initStyles() {
        try {
            // Sets the shared fonts for all category titles and content lines; if an exception
            // occurs it is printed and construction continues.
            CreditCategory.setFont(Game.whiteFont, 30);
            CreditContent.setFont(Game.smallWhiteFont, 10);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public final boolean isNearEdge(int x, int y) {
        // True inside the outer 5% band on any side; on a 1000x800 screen that is y below 40 or
        // above 760, or x below 50 or above 950.
        if(y<GameManager.screenHeight*0.05f ||
                y>GameManager.screenHeight*0.95f || x<GameManager.screenWidth*0.05f || x>GameManager.screenWidth*0.95f )
            return true;
        return false;
    }

}
