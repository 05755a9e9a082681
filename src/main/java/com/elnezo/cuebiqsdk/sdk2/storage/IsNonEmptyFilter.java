/*
 * A predicate that accepts a string only when its length is above zero. The untyped invoke casts
 * to String and boxes the result, and a null argument is rejected by the parameter check.
 */
package com.elnezo.cuebiqsdk.sdk2.storage;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IsNonEmptyFilter extends Lambda
    implements Function1{
    
    public static final IsNonEmptyFilter INSTANCE=new IsNonEmptyFilter();

    @Override
    public Object invoke(Object value){
        return Boolean.valueOf(this.invoke((String)value));
    }

    public final boolean invoke(String it){
        Intrinsics.checkParameterIsNotNull(it,"it");
        return it.length()>0;
    }

    IsNonEmptyFilter(){
        super(1);
    }
}
