/*
 * Holds the result of fetching a connect config: the TCP race winner, the HTTP race result, the IM
 * server list and the error details. It is a plain holder with a getter and setter per field, and
 * each field stays null until its setter is called.
 */
package com.dradario.network.entity;

public class ConnectConfigEntity {
    private RaceTcpResultEntity racTcpResult;
    private RaceHttpResultEntity racHttpResult;
    private IMServerListEntity imServerList;
    private ConnectErrorEntity connectError;

    public RaceTcpResultEntity getRacTcpResult() {
        return racTcpResult;
    }

    public void setRacTcpResult(RaceTcpResultEntity racTcpResult) {
        this.racTcpResult = racTcpResult;
    }

    public RaceHttpResultEntity getRacHttpResult() {
        return racHttpResult;
    }

    public void setRacHttpResult(RaceHttpResultEntity racHttpResult) {
        this.racHttpResult = racHttpResult;
    }

    public IMServerListEntity getImServerList() {
        return imServerList;
    }

    public void setImServerList(IMServerListEntity imServerList) {
        this.imServerList = imServerList;
    }

    public ConnectErrorEntity getConnectError() {
        return connectError;
    }

    public void setConnectError(ConnectErrorEntity connectError) {
        this.connectError = connectError;
    }
}
