package com.quarira.transkey;

/**
 * Further keypad events; the keypad reports none beyond {@link ITransKeyActionListener} to its listeners.
 */
public interface ITransKeyActionListenerEx {
}
