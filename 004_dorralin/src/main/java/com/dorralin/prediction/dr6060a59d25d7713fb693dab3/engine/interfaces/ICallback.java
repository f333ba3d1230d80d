/*
 * Receives Message chunks; OutputStreamCallback implements it by writing each chunk as CSV.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.interfaces;

public interface ICallback {

    void callback(Message message);
}
