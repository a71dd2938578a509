// Stand-in for the TTS app's IRemoteService binder interface (not the vendor's code), written
// the way AIDL generates one: LGSFTextToSpeech gets it from Stub.asInterface on the binder of the
// bound TTS service. A service in this process is used directly; a remote one is called through
// Proxy. The transaction codes are this file's own order.
package com.lge.mtalk.sfbttts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
    void registerCallback(IRemoteServiceCallback cb) throws RemoteException;
    void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;
    int setLanguage(String lang, String country) throws RemoteException;
    int setSpeechRate(float rate) throws RemoteException;
    int setPitch(float pitch) throws RemoteException;
    int setVoiceActor(int voiceActor) throws RemoteException;
    int setVoiceEmotion(int emotion) throws RemoteException;
    int setBluetoothState(int state) throws RemoteException;
    int setStreamType(int streamType) throws RemoteException;
    int setApplication(int application) throws RemoteException;
    int setSamplingRate(int samplingRate) throws RemoteException;
    int speak(String text) throws RemoteException;
    int stop() throws RemoteException;
    int getApplication() throws RemoteException;
    String getLanguage() throws RemoteException;
    String getLanguageFromIndex(int index) throws RemoteException;
    int getNumberOfAvailableLanguage() throws RemoteException;
    int getPlayState() throws RemoteException;
    int getSamplingRate() throws RemoteException;
    float getSpeechRate() throws RemoteException;
    int getVoiceActor() throws RemoteException;

    /**
     * Unlike a Stub that AIDL generates, which overrides onTransact to read each transaction code
     * and its arguments and then call the matching method, this Stub has no onTransact. A subclass
     * used in its own process still works, because asInterface hands back the local object. But
     * calls that another process sends to it through its binder never reach its methods.
     */
    abstract class Stub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "com.lge.mtalk.sfbttts.IRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the request and returns the reply, positioned after the exception header. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            private float callFloat(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                float result = reply.readFloat();
                reply.recycle();
                return result;
            }

            private String callString(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                call(IBinder.FIRST_CALL_TRANSACTION + 0, data).recycle();
            }

            @Override
            public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                call(IBinder.FIRST_CALL_TRANSACTION + 1, data).recycle();
            }

            @Override
            public int setLanguage(String lang, String country) throws RemoteException {
                Parcel data = request();
                data.writeString(lang);
                data.writeString(country);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 2, data);
            }

            @Override
            public int setSpeechRate(float rate) throws RemoteException {
                Parcel data = request();
                data.writeFloat(rate);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 3, data);
            }

            @Override
            public int setPitch(float pitch) throws RemoteException {
                Parcel data = request();
                data.writeFloat(pitch);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 4, data);
            }

            @Override
            public int setVoiceActor(int voiceActor) throws RemoteException {
                Parcel data = request();
                data.writeInt(voiceActor);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 5, data);
            }

            @Override
            public int setVoiceEmotion(int emotion) throws RemoteException {
                Parcel data = request();
                data.writeInt(emotion);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 6, data);
            }

            @Override
            public int setBluetoothState(int state) throws RemoteException {
                Parcel data = request();
                data.writeInt(state);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 7, data);
            }

            @Override
            public int setStreamType(int streamType) throws RemoteException {
                Parcel data = request();
                data.writeInt(streamType);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 8, data);
            }

            @Override
            public int setApplication(int application) throws RemoteException {
                Parcel data = request();
                data.writeInt(application);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 9, data);
            }

            @Override
            public int setSamplingRate(int samplingRate) throws RemoteException {
                Parcel data = request();
                data.writeInt(samplingRate);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 10, data);
            }

            @Override
            public int speak(String text) throws RemoteException {
                Parcel data = request();
                data.writeString(text);
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 11, data);
            }

            @Override
            public int stop() throws RemoteException {
                Parcel data = request();
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 12, data);
            }

            @Override
            public int getApplication() throws RemoteException {
                Parcel data = request();
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 13, data);
            }

            @Override
            public String getLanguage() throws RemoteException {
                Parcel data = request();
                return callString(IBinder.FIRST_CALL_TRANSACTION + 14, data);
            }

            @Override
            public String getLanguageFromIndex(int index) throws RemoteException {
                Parcel data = request();
                data.writeInt(index);
                return callString(IBinder.FIRST_CALL_TRANSACTION + 15, data);
            }

            @Override
            public int getNumberOfAvailableLanguage() throws RemoteException {
                Parcel data = request();
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 16, data);
            }

            @Override
            public int getPlayState() throws RemoteException {
                Parcel data = request();
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 17, data);
            }

            @Override
            public int getSamplingRate() throws RemoteException {
                Parcel data = request();
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 18, data);
            }

            @Override
            public float getSpeechRate() throws RemoteException {
                Parcel data = request();
                return callFloat(IBinder.FIRST_CALL_TRANSACTION + 19, data);
            }

            @Override
            public int getVoiceActor() throws RemoteException {
                Parcel data = request();
                return callInt(IBinder.FIRST_CALL_TRANSACTION + 20, data);
            }
        }
    }
}
