/*
 * Linear layout manager that sizes the RecyclerView to fit its items. onMeasure binds, measures
 * and recycles each item in turn through measureScrapChild. It sums item sizes along the scroll
 * axis and takes the cross-axis size from the first item. Those totals are then used for any
 * dimension the parent did not set exactly. Both methods write into one shared two-element array,
 * which is overwritten for each item.
 */
package com.zenvivik.ui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLayoutManager extends LinearLayoutManager{

    public WrapContentLayoutManager(Context context){
        super(context);
    }

    public WrapContentLayoutManager(Context context, int orientation,boolean reverseLayout){
        super(context,orientation,reverseLayout);
    }

    public WrapContentLayoutManager(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    //recyclerview wrap content 核心是重写：LayoutManager.onMeasure()
    @Override
    public void onMeasure(RecyclerView.Recycler recycler,RecyclerView.State state,int widthSpec,int heightSpec){
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;// 设置recyclerview的宽和高的总共大小
        int[] measuredDimension = new int[2];

        // Every position is bound and measured, not just the visible ones, so the cost grows with
        // the item count.
        for(int i = 0;i<getItemCount();i++){
            //测量每个item的宽和高
            try {
                measureScrapChild(recycler,i,widthSpec,View.MeasureSpec.makeMeasureSpec(i,View.MeasureSpec.UNSPECIFIED),measuredDimension);
            }catch (IndexOutOfBoundsException e){
            }
            // Example: a vertical list of three items, 40, 50 and 60 px high including margins,
            // with the first item 200 px wide, gives height 150 and width 200.
            if(getOrientation()==LinearLayoutManager.HORIZONTAL){
                width += measuredDimension[0];
                if(i == 0){
                    height = measuredDimension[1];
                }
            }else{
                height += measuredDimension[1];
                if(i == 0){
                    width = measuredDimension[0];
                }
            }
        }
        //非精确模式时使用测量得到的宽和高
        if(widthMode!=View.MeasureSpec.EXACTLY){
            // Under AT_MOST the summed size is used as it is, even when it is larger than the
            // parent's limit.
            widthSize = width;
        }
        if(heightMode!=View.MeasureSpec.EXACTLY){
            heightSize = height;
        }
        if(getOrientation() == LinearLayoutManager.HORIZONTAL){
            //设置 recyclerview 的大小
            setMeasuredDimension(widthSize,heightSize);
        }else{
            //设置 recyclerview 的大小
            setMeasuredDimension(widthSize,heightSize);
        }
    }

    private void measureScrapChild(RecyclerView.Recycler recycler,int position,int widthSpec,int heightSpec,int[] measuredDimension){
        //从缓存池获取
        View view = recycler.getViewForPosition(position);
        // The cast relies on RecyclerView giving every bound view RecyclerView.LayoutParams.
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams)view.getLayoutParams();

        // Padding is deducted on both axes, and each spec follows the child's layout params.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,getPaddingLeft()+getPaddingRight(),p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,getPaddingTop()+getPaddingBottom(),p.height);
        //测量子View
        view.measure(childWidthSpec,childHeightSpec);
        //获取子View的宽和高
        measuredDimension[0] = view.getMeasuredWidth() +p.leftMargin+p.rightMargin;
        // Margins are added after measuring, so each entry is the full space the item takes in the
        // list.
        measuredDimension[1] = view.getMeasuredHeight() +p.bottomMargin+p.topMargin;
        //回收
        recycler.recycleView(view);
    }
}
