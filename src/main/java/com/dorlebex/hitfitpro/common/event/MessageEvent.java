package com.dorlebex.hitfitpro.common.event;

/**
 * Another name for {@link EventFactory}: MessageEvent.create posts an EventFactory, so the
 * EventFactory subscribers receive it.
 */
public class MessageEvent extends EventFactory {

    private MessageEvent(String message) {
        super(message);
    }
}
