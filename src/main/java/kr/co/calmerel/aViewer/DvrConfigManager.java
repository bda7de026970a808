/*
 * Reads a DVR's configuration to find the relay keep-time setting, and writes a changed keep time
 * back. fetchKeepTimeIndex sends a get-configuration CGI request over one of two transports. In
 * TCP mode it uses an HTTP ConfigFetchThread; otherwise it uses a p2pManager on a worker thread.
 * In both cases the caller blocks on join, and the parsed DvrConf is cached in a field.
 * saveKeepTime starts from that cached copy, so it sends nothing until a fetch has parsed a reply.
 * It then uploads on another thread and returns without waiting.
 */
package kr.co.calmerel.aViewer;

import cgi.CgiRequest;

import com.google.protobuf.InvalidProtocolBufferException;

import common.ProtoBufDVRInfo;
import common.DvrConfigSender;
import common.CgiRequestBuilder;

import config.DvrConfOuterClass;
import config.EventOuterClass;

import viewer.ConfigFetchThread;
import viewer.p2pManager;
import viewer.parser;
import viewer.ReceivedDataCallback;

/**
 * DvrConf를 통해 현재 설정값을 가지고 오거나 설정값을 업데이트하다.
 */
public class DvrConfigManager {
    /**
     * Last configuration parsed by fetchKeepTimeIndex. A failed parse leaves the earlier value in
     * place, and saveKeepTime edits this copy without ever updating it.
     */
    private DvrConfOuterClass.DvrConf dvrConf = null;
    private DvrConfigSender configSender;
    private p2pManager p2pConnection;

    /**
     * 서버로부터 relay의 keepTime 값을 확인하다.
     * @return relay 유지 시간 설정값을 읽어와 인덱스 값으로 반환한다. 설정값이 없으면 -1.
     */
    public int fetchKeepTimeIndex(ProtoBufDVRInfo.DVRInfo dvrInfo) {
        CgiRequest.User.Builder builder = CgiRequest.User.newBuilder();
        builder.setName(dvrInfo.getId());
        builder.setPassword(dvrInfo.getPassword());

        // The same encoded request serves both transports: TCP appends it as the URL query, and
        // p2p passes it unchanged to ReadDVRData.
        String parameter = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_GET_CONF2, builder.build(), CgiRequest.Empty.newBuilder().build());
        if (dvrInfo.getMode() == ProtoBufDVRInfo.DVRInfo.Mode.MODE_TCP) {
            String url = CgiRequestBuilder.buildUrl(dvrInfo) + "?" + parameter;
            ConfigFetchThread request = new ConfigFetchThread(url);
            request.start();
            try {
                // join makes dvrConf be read only after the HTTP thread has ended.
                request.join(); // wait until http data returned
            } catch (InterruptedException e) {
                // An interrupt is only printed, and parsing still goes ahead with whatever getData
                // returns.
                e.printStackTrace();
            }
            try {
                // On a parse error dvrConf keeps its previous value, so the method returns -1 on a
                // first call or a stale index later.
                dvrConf = DvrConfOuterClass.DvrConf.parseFrom(request.getData());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            request.close();
            request.interrupt();
        } else {
            // p2p 방식을 이용한다.
            // 서버로부터 설정 정보를 읽어온다.
            // As in TCP mode, the caller waits until the reply has been parsed.
            Thread fetch = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each call replaces p2pConnection with a new manager whose callback parses
                    // the reply into dvrConf.
                    p2pConnection = new p2pManager(new ReceivedDataCallback() {
                        @Override
                        public void onDataReceived(int fd, int packetLength, byte[] packet) {
                            // 서버로부터 얻은 데이터를 파싱한다.
                            parser parser = new parser();
                            // ParserInit returns a long handle that the following parser calls
                            // take as their first argument.
                            long pParser = parser.ParserInit();

                            byte[] data = null;
                            // data stays null if the parser rejects the packet, and dvrConf keeps
                            // its previous value.
                            if (parser.ParserSetReceivedData(pParser, packet, packet.length))
                                data = parser.ParserGetResultData(pParser);
                            if (data != null) {
                                try {
                                    dvrConf = DvrConfOuterClass.DvrConf.parseFrom(data);
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, null);
                    p2pConnection.ReadDVRData(dvrInfo.getP2Pguid(), parameter, "onReceivedData");
                }
            });
            fetch.start();
            try {
                fetch.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        if (dvrConf == null)
            return -1;
        // The enum's wire number is returned and used directly as a spinner position; for example,
        // a stored keep time numbered 2 selects item 2. saveKeepTime maps a position back with
        // forNumber.
        return dvrConf.getEvent().getRelay().getKeepTime().getNumber();
    }

    /**
     * relay 유지 시간 설정값을 변경하다.
     * @param keepTime 설정될 relay 유지 시간
     */
    public void saveKeepTime(ProtoBufDVRInfo.DVRInfo dvrInfo, EventOuterClass.Event.Relay.KeepTime keepTime) {
        CgiRequest.User.Builder builder = CgiRequest.User.newBuilder();
        builder.setName(dvrInfo.getId());
        builder.setPassword(dvrInfo.getPassword());


        // Without an earlier successful fetch there is no configuration to edit, so the call
        // returns quietly and sends nothing.
        if (dvrConf == null)
            return;
        DvrConfOuterClass.DvrConf.Builder confBuilder = dvrConf.toBuilder();

        // Only the relay's keep time changes; every other event and relay field is copied from the
        // cached configuration.
        EventOuterClass.Event.Relay.Builder relayBuilder = dvrConf.getEvent().getRelay().toBuilder().setKeepTime(keepTime);

        confBuilder.setEvent(dvrConf.getEvent().toBuilder().setRelay(relayBuilder));
        // Clearing the account, camera, HDD, network, record and system sections leaves mainly the
        // event section in the upload.
        confBuilder.clearAccount();
        confBuilder.clearCamera();
        confBuilder.clearHdd();
        confBuilder.clearNetwork();
        confBuilder.clearRecord();
        confBuilder.clearSystem();

        String parameter = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_SET_CONF, builder.build(), CgiRequest.Empty.newBuilder().build());
        if (dvrInfo.getMode() == ProtoBufDVRInfo.DVRInfo.Mode.MODE_TCP) {
            // The sender thread is not joined, so the method returns before the DVR answers.
            configSender = new DvrConfigSender(dvrInfo, parameter, confBuilder.build());
            configSender.start();
        } else {
            // p2p 방식을 이용한다.
            // 변경된 설정 정보를 서버로 올린다.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This manager is built without a callback and only uploads the serialized
                    // configuration.
                    p2pConnection = new p2pManager();
                    p2pConnection.uploadData(dvrInfo.getP2Pguid(), confBuilder.build().toByteArray());
                }
            }).start();

        }
    }
}
