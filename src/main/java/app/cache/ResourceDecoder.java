package app.cache;

import com.bumptech.glide.load.engine.Resource;

/**
 * 资源解码器接口
 *
 */
public interface ResourceDecoder<T, Z> {
    /**
     * 判断是否能处理指定资源
     * @param source    资源
     * @param options   解码器属性
     * @return  是否可解析
     */
    boolean handles(T source, Options options);

    /**
     * 按指定宽高解码资源
     */
    Resource<Z> decode(T source, int width, int height, Options options);
}
