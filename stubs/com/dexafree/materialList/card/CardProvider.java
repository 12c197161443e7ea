// Stand-in for MaterialList's CardProvider (library not served here): holds a card's layout, title and drawable; subclasses fill the inflated view in render. Written for this project.
package com.dexafree.materialList.card;

import android.view.View;

public class CardProvider<T extends CardProvider> {
    private Card.Builder builder;
    private int layoutId;
    private String title;
    private int drawableRes;

    public CardProvider() {
    }

    /** Called by Card.Builder.withProvider. */
    void attach(Card.Builder cardBuilder) {
        builder = cardBuilder;
    }

    @SuppressWarnings("unchecked")
    public T setLayout(int layoutId) {
        this.layoutId = layoutId;
        return (T) this;
    }

    public int getLayout() {
        return layoutId;
    }

    @SuppressWarnings("unchecked")
    public T setTitle(String title) {
        this.title = title;
        return (T) this;
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("unchecked")
    public T setDrawable(int drawableRes) {
        this.drawableRes = drawableRes;
        return (T) this;
    }

    public int getDrawable() {
        return drawableRes;
    }

    public Card.Builder endConfig() {
        return builder;
    }

    /** Fills the view inflated from getLayout(); empty here, overridden by subclasses. */
    public void render(View view, Card card) {
    }
}
