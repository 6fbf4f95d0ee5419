// Replacement for the core plug-in's type com.meltador.crashcore.net.InfoPacketListener: handles an info packet from the web panel.
package com.meltador.crashcore.net;

import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

public abstract class InfoPacketListener {

    public String type;

    public InfoPacketListener(String type) {
        this.type = type;
    }

    public abstract void onPacket(ChannelHandlerContext ctx, JsonObject packet);
}
