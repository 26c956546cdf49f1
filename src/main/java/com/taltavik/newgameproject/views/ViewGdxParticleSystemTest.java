/*
 * Test view for libGDX particle effects. The constructor initializes the particle manager and
 * loads the fire effect, and each pointer press spawns a fire effect at the touch point. Every
 * update advances each effect, moves it to the current pointer position, and disposes and removes
 * it once it is finished. renderWorld draws the effects with no offset, and paint draws a fixed
 * label at half scale in the screen center.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewGdxParticleSystemTest extends GameView{

    public ArrayList<GdxParticleVFX> effects;
    public TextBox label;

    public ViewGdxParticleSystemTest() {
        super("ViewGdxParticleSystemTest");
        // initialize must run before loadEffect, and the path loaded here is the same one that
        // onPointerDown creates effects from.
        GdxParticleVFXManager.initialize();
        GdxParticleVFXManager.loadEffect("particleEffect/fire/fire.p");

        effects = new ArrayList<>();
        label = new TextBox(Game.smallWhiteFont , 175 , "Attack Speed Boost" , 1, 1 ,0.5f , 0);
    }

    @Override
    public void renderWorld(PolygonSpriteBatch batch, float _tmod) {

        for(int i = 0; i < effects.size(); i++){
            GdxParticleVFX effect = effects.get(i);
            effect.render(batch, Point.ZERO);
        }

    }

    @Override
    public void paint(PolygonSpriteBatch m) {
        label.setScale(0.5f);
        label.draw(m, GameManager.screenWidth/2f , GameManager.screenHeight/2 , 1 , 255 , 255 , 255 , 255);


    }

    @Override
    public void onKeyIgnored(int keyEvent, int keyCode) {

    }

    @Override
    public void onKeyDown(int keyEvent, int keyCode) {

    }

    @Override
    public void onKeyUp(int keyEvent, int keyCode) {

    }

    @Override
    public void onAppPause() {

    }

    @Override
    public void onUpdateMap(ModelBatch map) {

    }

    @Override
    public void focusEntityByName(int eventId, String parameter) {

    }

    @Override
    public void onDialogResult(int ID, int status, String[] strings) {

    }

    @Override
    public void onScreenActivated() {

    }

    @Override
    public void onPointerDown(int ID, int x, int y) {
        GdxParticleVFX effect =GdxParticleVFXManager.createEffect("particleEffect/fire/fire.p", x, y, false, 1, 0, 1f, false, 255, 255, 255, 255, null, null);
        // A null result from the manager is skipped, so the list only holds effects that update
        // and render can use.
        if( effect != null)
            effects.add(effect);
    }

    @Override
    public void onPointerDragged(int ID, int x, int y) {

    }

    @Override
    public void onPointerUp(int ID, int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onBackground() {

    }


    @Override
    public void update() {

        for(int i = 0; i < effects.size(); i++){
            GdxParticleVFX effect = effects.get(i);
            effect.update();
            // Effects follow the pointer on every update, so the tap position only sets where an
            // effect starts.
            effect.position.x = GameGDX.instance.getPointerX();
            effect.position.y = GameGDX.instance.getPointerY();

            if(effect.isFinished()){
                effect.dispose();
                effects.remove(effect);
                // Removing an effect shifts later ones down one slot, so i is stepped back to
                // visit the effect that moved in: with A, B and C and B finished at i 1, C is
                // checked next, also at i 1.
                i--;
            }
        }
    }
}
