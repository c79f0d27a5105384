package app.camera;

import app.consumers.ValueConsumer;
import app.threads.TraceLogger;

/**
 * The branch is chosen by kind. Every branch runs the owner's thread check.
 */
public final class ResultConsumer implements ValueConsumer {
   public final int kind;
   public final ReferralStore owner;

   public ResultConsumer(ReferralStore owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         case 0:
            StringUtils.verify(value);
            this.owner.getClass();
            TraceLogger.checkThread();
            throw null;
         case 1:
            StringUtils.verify(value);
            this.owner.getClass();
            TraceLogger.checkThread();
            throw null;
         default:
            // Any value other than a Theme fails here with ClassCastException.
            Theme theme = (Theme)value;
            this.owner.getClass();
            TraceLogger.checkThread();
      }

   }
}
