/*
 * Six-box verification code entry driven by a single EditText from the inflated layout. Each
 * character typed into that EditText is moved into the codes list, up to six in all, and the
 * EditText is emptied, so it holds only input that has not yet been consumed. updateDigits redraws
 * the six TextViews from codes and highlights the box for the next digit, and the delete key
 * removes the last entry. After each keyboard change the callback in block receives whether all
 * six entries are present. The keyboard is requested 300 ms after construction.
 */
package com.talnevel.dzgplus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.klehb.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

@SuppressLint({"NewApi"})
public final class WfmVerificationCodeViewEx extends RelativeLayout {
   // Entered characters, one per entry in input order; the text watcher never grows it past six,
   // and getText joins the entries.
   private final ArrayList<String> codes;
   // Receives true when codes has six entries and false otherwise; while it is null, changes go
   // unreported.
   private Function1<? super Boolean, Unit> block;
   // Holds what inflate returns when attachToRoot is true, which is this layout itself.
   private View view;
   // Field from the layout that receives keystrokes; the constructor attaches the watcher and key
   // listener to it.
   private EditText et;
   private TextView digitView1;
   private TextView digitView2;
   private TextView digitView3;
   private TextView digitView4;
   private TextView digitView5;
   private TextView digitView6;

   public final EditText getEt() {
      return this.et;
   }

   // Replacing it does not move the listeners, which stay on the EditText found in the
   // constructor.
   public final void setEt(EditText et) {
      Intrinsics.checkParameterIsNotNull(et, "<set-?>");
      this.et = et;
   }

   public final ArrayList<String> getCodes() {
      return this.codes;
   }

   @SuppressWarnings("unchecked")
   public final Function1<Boolean, Unit> getBlock() {
      return (Function1<Boolean, Unit>)this.block;
   }

   // Unlike setListener, this accepts null, which removes the callback.
   public final void setBlock(Function1<? super Boolean, Unit> block) {
      this.block = block;
   }

   // Box number size + 1 gets bg_text_checked_wfm and every other box gets the default background;
   // filled boxes show their entries and the rest are blanked. Example: with codes ["4","7"],
   // boxes 1 and 2 show 4 and 7 and box 3 is highlighted. At six entries no box is highlighted,
   // and a size above six matches no branch, so the boxes stay as they were.
   private final void updateDigits() {
      int size = this.codes.size();
      if (size == 0) {
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView1.setText((CharSequence)"");
         this.digitView2.setText((CharSequence)"");
         this.digitView3.setText((CharSequence)"");
         this.digitView4.setText((CharSequence)"");
         this.digitView5.setText((CharSequence)"");
         this.digitView6.setText((CharSequence)"");
      }

      if (size == 1) {
         this.digitView1.setText((CharSequence)this.codes.get(0));
         this.digitView2.setText((CharSequence)"");
         this.digitView3.setText((CharSequence)"");
         this.digitView4.setText((CharSequence)"");
         this.digitView5.setText((CharSequence)"");
         this.digitView6.setText((CharSequence)"");
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
      }

      if (size == 2) {
         this.digitView1.setText((CharSequence)this.codes.get(0));
         this.digitView2.setText((CharSequence)this.codes.get(1));
         this.digitView3.setText((CharSequence)"");
         this.digitView4.setText((CharSequence)"");
         this.digitView5.setText((CharSequence)"");
         this.digitView6.setText((CharSequence)"");
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
      }

      if (size == 3) {
         this.digitView1.setText((CharSequence)this.codes.get(0));
         this.digitView2.setText((CharSequence)this.codes.get(1));
         this.digitView3.setText((CharSequence)this.codes.get(2));
         this.digitView4.setText((CharSequence)"");
         this.digitView5.setText((CharSequence)"");
         this.digitView6.setText((CharSequence)"");
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
      }

      if (size == 4) {
         this.digitView1.setText((CharSequence)this.codes.get(0));
         this.digitView2.setText((CharSequence)this.codes.get(1));
         this.digitView3.setText((CharSequence)this.codes.get(2));
         this.digitView4.setText((CharSequence)this.codes.get(3));
         this.digitView5.setText((CharSequence)"");
         this.digitView6.setText((CharSequence)"");
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
      }

      if (size == 5) {
         this.digitView1.setText((CharSequence)this.codes.get(0));
         this.digitView2.setText((CharSequence)this.codes.get(1));
         this.digitView3.setText((CharSequence)this.codes.get(2));
         this.digitView4.setText((CharSequence)this.codes.get(3));
         this.digitView5.setText((CharSequence)this.codes.get(4));
         this.digitView6.setText((CharSequence)"");
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm);
      }

      if (size == 6) {
         this.digitView1.setText((CharSequence)this.codes.get(0));
         this.digitView2.setText((CharSequence)this.codes.get(1));
         this.digitView3.setText((CharSequence)this.codes.get(2));
         this.digitView4.setText((CharSequence)this.codes.get(3));
         this.digitView5.setText((CharSequence)this.codes.get(4));
         this.digitView6.setText((CharSequence)this.codes.get(5));
         this.digitView1.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView2.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView3.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView4.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView5.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
         this.digitView6.setBackgroundResource(R.drawable.bg_text_checked_wfm_default);
      }

   }

   // Concatenates entries in insertion order: ["1","2","3"] gives "123", and an empty list gives
   // "".
   public final String getText() {
      if (this.codes.size() == 0) {
         return "";
      }

      String text = "";
      Iterator<String> iterator = this.codes.iterator();
      while (iterator.hasNext()) {
         text = text + iterator.next();
      }

      return text;
   }

   // Rejects null; setBlock is the way to remove the callback.
   public final void setListener(Function1<? super Boolean, Unit> block) {
      Intrinsics.checkParameterIsNotNull(block, "block");
      this.block = block;
   }

   // Empties both the entries and the EditText without calling block; the resulting empty-text
   // change is ignored by the watcher.
   public final void clear() {
      this.codes.clear();
      this.updateDigits();
      this.et.setText((CharSequence)"");
   }

   public WfmVerificationCodeViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      // Must come first, because every findViewById below searches the children this inflation
      // adds.
      this.view = LayoutInflater.from(context).inflate(R.layout.view_verification_code_wfm, (ViewGroup)this, true);
      View found = this.view.findViewById(R.id.tvVerification1);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tvVerification1)");
      this.digitView1 = (TextView)found;
      found = this.view.findViewById(R.id.tvVerification2);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tvVerification2)");
      this.digitView2 = (TextView)found;
      found = this.view.findViewById(R.id.tvVerification3);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tvVerification3)");
      this.digitView3 = (TextView)found;
      found = this.view.findViewById(R.id.tvVerification4);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tvVerification4)");
      this.digitView4 = (TextView)found;
      found = this.view.findViewById(R.id.tvVerification5);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tvVerification5)");
      this.digitView5 = (TextView)found;
      found = this.view.findViewById(R.id.tvVerification6);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tvVerification6)");
      this.digitView6 = (TextView)found;
      found = this.view.findViewById(R.id.etVerification);
      Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.etVerification)");
      this.et = (EditText)found;
      // Created before updateDigits, which reads its size, and before the listeners, which add to
      // it and remove from it.
      this.codes = new ArrayList<>();
      // Starts in the empty state: all boxes blank and box 1 highlighted.
      this.updateDigits();
      this.et.addTextChangedListener((TextWatcher)(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            CharSequence text = (CharSequence)s;
            boolean isEmpty;
            if (text != null && text.length() != 0) {
               isEmpty = false;
            } else {
               isEmpty = true;
            }

            // The emptiness check matters because setText("") below fires this method again with
            // empty text, and that call must do nothing.
            if (!isEmpty) {
               // Cleared at once so the field never builds up; characters entered while six
               // entries already exist are dropped with no callback.
               WfmVerificationCodeViewEx.this.getEt().setText((CharSequence)"");
               if (WfmVerificationCodeViewEx.this.getCodes().size() < 6) {
                  // This code does not check that characters are digits, so a pasted "12a" adds
                  // "1", "2" and "a".
                  Iterable<Character> chars = StringsKt.asIterable(text);
                  Collection<String> digits = new ArrayList<>();
                  Iterator<Character> iterator = chars.iterator();

                  // Each character becomes its own entry. Characters beyond the sixth entry are
                  // dropped. For example, two added at size 5 give 6 entries, and the callback gets
                  // true.
                  while(iterator.hasNext() && WfmVerificationCodeViewEx.this.getCodes().size() + digits.size() < 6) {
                     char digit = iterator.next().charValue();
                     digits.add(String.valueOf(digit));
                  }

                  WfmVerificationCodeViewEx.this.getCodes().addAll(digits);
                  WfmVerificationCodeViewEx.refreshDigits(WfmVerificationCodeViewEx.this);
                  Function1<Boolean, Unit> block = WfmVerificationCodeViewEx.this.getBlock();
                  if (block != null) {
                     // After the addition the size is between 1 and 6, so true is passed only once
                     // the sixth entry lands.
                     block.invoke(WfmVerificationCodeViewEx.this.getCodes().size() == 6);
                  }
               }

            }
         }
      }));
      this.et.setOnKeyListener((View.OnKeyListener)(new View.OnKeyListener() {
         @Override
         public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes the event; any other key, the key-up half of delete, and
            // delete with no entries all fall through to the EditText's own handling.
            boolean handled = false;
            // 67 is KEYCODE_DEL: drop the last digit when the key goes down
            if (keyCode == 67) {
               Intrinsics.checkExpressionValueIsNotNull(event, "event");
               if (event.getAction() == 0 && WfmVerificationCodeViewEx.this.getCodes().size() > 0) {
                  WfmVerificationCodeViewEx.this.getCodes().remove(WfmVerificationCodeViewEx.this.getCodes().size() - 1);
                  WfmVerificationCodeViewEx.refreshDigits(WfmVerificationCodeViewEx.this);
                  Function1<Boolean, Unit> block = WfmVerificationCodeViewEx.this.getBlock();
                  if (block != null) {
                     boolean complete;
                     // After a removal at most five entries remain, so this always passes false.
                     if (WfmVerificationCodeViewEx.this.getCodes().size() == 6) {
                        complete = true;
                     } else {
                        complete = false;
                     }

                     block.invoke(complete);
                  }

                  handled = true;
               }
            }

            return handled;
         }
      }));
      // Runs 300 ms after construction and asks ViewUtils.showKeyboard to open the keyboard for
      // the EditText.
      this.et.postDelayed((Runnable)(new Runnable() {
         @Override
         public final void run() {
            ViewUtils.showKeyboard((View)WfmVerificationCodeViewEx.this.getEt());
         }
      }), 300L);
   }

   // Default-argument bridge: mask bits 2, 4 and 8 select the defaults for attrs, defStyleAttr and defStyleRes.
   public WfmVerificationCodeViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
   }

   public WfmVerificationCodeViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
      // Mask 8 defaults only defStyleRes to 0.
      this(context, attrs, defStyleAttr, 0, 8, (DefaultConstructorMarker)null);
   }

   public WfmVerificationCodeViewEx(Context context, AttributeSet attrs) {
      // Mask 12 sets bits 4 and 8, so both style arguments become 0.
      this(context, attrs, 0, 0, 12, (DefaultConstructorMarker)null);
   }

   public WfmVerificationCodeViewEx(Context context) {
      // Mask 14 sets bits 2, 4 and 8, so attrs is null and both style arguments are 0.
      this(context, (AttributeSet)null, 0, 0, 14, (DefaultConstructorMarker)null);
   }

   // Public route to the private updateDigits, called by the watcher and key listener created in
   // the constructor.
   public static final void refreshDigits(WfmVerificationCodeViewEx view) {
      view.updateDigits();
   }
}
