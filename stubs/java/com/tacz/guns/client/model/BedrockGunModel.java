// Stand-in for TACZ's BedrockGunModel, not the real thing: only the path of parts down to the muzzle flash.
package com.tacz.guns.client.model;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

public class BedrockGunModel {
    private final List<BedrockPart> muzzleFlashPosPath;

    public BedrockGunModel(List<BedrockPart> muzzleFlashPosPath) {
        this.muzzleFlashPosPath = muzzleFlashPosPath;
    }

    public List<BedrockPart> getMuzzleFlashPosPath() { return muzzleFlashPosPath; }
}
