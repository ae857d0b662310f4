/*
 * Pairs an icon int with an effect int, both readable and writable through getters and setters.
 */
package com.velvevex.androidapp.maker.Model;

public class EffectModel {

    int effect;
    int icon;


    public EffectModel() {
    }

    /**
     * The icon argument comes first and the effect second, the reverse of the field order.
     */
    public EffectModel(int icon, int effect) {
        this.icon = icon;
        this.effect = effect;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }
}
