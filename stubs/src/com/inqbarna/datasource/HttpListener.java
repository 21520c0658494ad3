// Stand-in for the maker's HTTP library (com.inqbarna.datasource): the reply of a request, called on a worker thread.
package com.inqbarna.datasource;

public interface HttpListener {
    void onDataReceived(Object ticket, Response response);

    void onErrorOccurred(Object ticket, Exception error);
}
