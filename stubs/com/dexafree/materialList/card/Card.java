// Stand-in for MaterialList's Card (library not served here): one list entry, drawn by its CardProvider. Written for this project.
package com.dexafree.materialList.card;

import android.content.Context;

public class Card {
    private final CardProvider<?> provider;

    private Card(CardProvider<?> provider) {
        this.provider = provider;
    }

    public CardProvider<?> getProvider() {
        return provider;
    }

    public static class Builder {
        private CardProvider<?> provider;

        public Builder(Context context) {
        }

        public <T extends CardProvider> T withProvider(T provider) {
            provider.attach(this);
            this.provider = provider;
            return provider;
        }

        public Card build() {
            return new Card(provider);
        }
    }
}
