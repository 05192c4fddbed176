/*
 * Pairs an entity hit with its distance along the shot, for sorting.
 */
package com.pelvibex.tacz;

import com.tacz.guns.util.TacHitResult;

public record EntityHitEntry(TacHitResult hitResult, double distance) {
}
