/*
 * Keys the two cards InfoFragment builds, each selecting its own menu.
 */
package com.ralvelia.bunny.info.constant;

public enum InfoCardType {
    CARD_APP,
    CARD_DEV;
}
