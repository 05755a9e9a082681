package com.elnezo.cuebiqsdk.sdk2.storage;

import c.e.a.b_2;
import c.e.b.f;
import c.e.b.g;

/**
 * Read filter predicate: true only for strings with at least one character, so whitespace alone
 * still counts as content.
 */
final class IsNonEmptyFilter extends g
    implements b_2{
    
    public static final IsNonEmptyFilter INSTANCE=new IsNonEmptyFilter();

    @Override
    public Object invoke(Object p1){
        return Boolean.valueOf(this.invoke((String)p1));
    }

    public final boolean invoke(String it){
        f.b(it,"it");
        return it.length()>0;
    }

    IsNonEmptyFilter(){
        super(1);
    }
}
