/*
 * Builds the error used when the stored JSON is an empty string: a GenericError wrapping an
 * IOException with the message Empty file. It keeps no state, so one shared INSTANCE serves every
 * call. The string argument must be non-null but is otherwise ignored.
 */
package com.elnezo.cuebiqsdk.sdk2.storage;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;

import java.io.IOException;

final class EmptyFileErrorFactory extends Lambda<ElnezoError.GenericError>
    implements Function1<String, ElnezoError.GenericError> {
    public static final EmptyFileErrorFactory INSTANCE=new EmptyFileErrorFactory();

    @Override
    public final ElnezoError.GenericError invoke(String it){
        Intrinsics.checkParameterIsNotNull(it,"it");
        return new ElnezoError.GenericError(new IOException("Empty file"));
    }
    EmptyFileErrorFactory(){
        super(1);
    }
}
