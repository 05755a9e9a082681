package com.elnezo.cuebiqsdk.sdk2.storage;

import c.e.a.b_2;
import c.e.b.f;
import c.e.b.g;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;

import java.io.IOException;

/**
 * Builds the error used when the stored text is empty; the rejected string is not included in the
 * message.
 */
final class EmptyFileErrorFactory extends g
    implements b_2<String, ElnezoError.GenericError> {
    public static final EmptyFileErrorFactory INSTANCE=new EmptyFileErrorFactory();

    @Override
    public final ElnezoError.GenericError invoke(String it){
        f.b(it,"it");
        return new ElnezoError.GenericError((Throwable)(new IOException("Empty file")));
    }
    EmptyFileErrorFactory(){
        super(1);
    }
}
