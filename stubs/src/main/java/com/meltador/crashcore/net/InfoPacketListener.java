// Replacement for the core plug-in's type com.meltador.crashcore.net.InfoPacketListener: handles an info packet from the web panel.
package com.meltador.crashcore.net;

import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

public abstract class InfoPacketListener {

    public InfoPacketListener(String type) {
    }

    public abstract void onPacket(ChannelHandlerContext ctx, JsonObject packet);
}
